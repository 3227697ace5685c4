package com.sofit.adshelper.core;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ads helper library (not served by any registry): an ad service is not
 * rebuilt here, so the banner stays empty and no interstitial is loaded or shown.
 */
public class AdsHelper {

    public static void showBanner(Activity activity, RelativeLayout bannerView) {
    }

    public static void loadInterstitial(Activity activity) {
    }

    public static void showInterstitialAd(Activity activity) {
    }
}
