/*
 * Intro screen shown before a deep scan. It loads an interstitial ad five seconds after creation.
 * Its start handler opens FileDeepScanActivity, tries to show that ad, then closes itself.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.sofit.adshelper.core.AdsHelper;

public class DeepScanIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_scan_intro);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsHelper.loadInterstitial(DeepScanIntroActivity.this);
            }
        }, 5000);
    }

    public void onClickStartScan(View view) {
        startActivity(new Intent(this, FileDeepScanActivity.class));
        AdsHelper.showInterstitialAd(this);
        // Closing here keeps the intro off the back stack, so Back from the scan screen does not
        // return to it.
        finish();
    }
}
