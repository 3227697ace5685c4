/*
 * String keys for stored settings such as the store location, notification state and startup
 * flags.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

public class PrefConstants {

    public final static String STORE_LOCATION = "storeLocation", NOTIF_ID = "NOTIF_ID", IS_NOTIFICATON_ON = "IS_NOTIFICATON_ON", HOME_FLOW_TO_LOAD = "HOME_FLOW_TO_LOAD"
            , SHOULD_START = "SHOULD_START";

}
