package com.zenvevia.and.restore.all.apps.photo.backup.models;

/**
 * A permission the app asks for and what it is for.
 */
public class PermissionsModel {
    public String permission;
    public String permissionDescription;

    public PermissionsModel(String permission, String permissionDescription) {
        this.permission = permission;
        this.permissionDescription = permissionDescription;
    }
}
