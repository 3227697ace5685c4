/*
 * Runs the deep scan screen. It plays a GIF while a DeepScanAsyncTask scans the storage volumes
 * from VolumGetter, and shows tiles for photos, videos, audio and documents. The count text views,
 * the tiles and this activity are kept in static fields, which the static onScanningFinish reads.
 * onScanningFinish sets scanCompleted, and that flag decides what tile clicks and Back do. A tile
 * tapped after the scan opens NewFilesListActivity for its type; before that, a toast asks the
 * user to wait. Interstitial ads load after five seconds and are tried on clicks and on Back.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.DeepScanAsyncTask;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.VolumGetter;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sofit.adshelper.core.AdsHelper;

import java.util.ArrayList;

public class FileDeepScanActivity extends AppCompatActivity {

    /**
     * Set false in initLayoutItems and true only by onScanningFinish. It is static, so it is
     * shared across instances of this screen.
     */
    public static boolean scanCompleted;
    /**
     * Public and static. They are filled in initializeUI and reassigned each time the screen is
     * created.
     */
    public static TextView tvImages, tvVideos, tvAudios, tvDocs, textViewTotal, textViewProgress;
    private static ConstraintLayout layoutVids, layoutPhotos, layoutAudios, layoutDocs, topConstraintLayout;
    private static ImageView imageViewGif;
    /**
     * This screen, stored in onCreate. It supplies resources to the static onScanningFinish and
     * the context for the tile toasts.
     */
    private static Activity activity;
    private DeepScanAsyncTask deepScanTask;
    /**
     * Storage volume paths from VolumGetter. The scan starts only when this is non-null.
     */
    private ArrayList<String> volumes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_file_scan);

        MyCustomUtils.changeStatusBarColor(this, R.color.colorPrimary);
        imageViewGif = findViewById(R.id.imageView6);

        // Loads the GIF into the header image. Both listener methods return false, so Glide still
        // performs its default display and error handling.
        Glide.with(this)
                .asGif()
                .load(R.drawable.maingif)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<GifDrawable> target,
                            boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            GifDrawable resource,
                            Object model,
                            Target<GifDrawable> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        resource.registerAnimationCallback(
                                new Animatable2Compat.AnimationCallback() {
                                    public void onAnimationEnd(Drawable drawable) {
                                    }
                                });
                        return false;
                    }
                })
                .into(imageViewGif);

        // Order matters: initLayoutItems fills volumes and the views before the task below reads
        // volumes.
        initLayoutItems();
        setAds();
        // Stored before the task starts, so onScanningFinish has an activity to use.
        activity = this;
        // An exception here is only printed, which leaves the screen up with no scan running.
        try {
            // Runs before the task starts, so whatever it clears is reset before scanning begins.
            new MyCustomUtils().clearFilesCollector();
            if (volumes != null) {
                deepScanTask = new DeepScanAsyncTask(volumes, this, getApplicationContext());
                deepScanTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAds() {
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsHelper.loadInterstitial(FileDeepScanActivity.this);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        // After the scan, Back closes the screen, cancels the task and removes its timer callback.
        // During the scan, it shows the stop-scanning dialog instead.
        if (scanCompleted) {
            super.onBackPressed();
            deepScanTask.cancel(true);
            try {
                // timerHandler and timerRunnable are static members of the task. A failure while
                // removing them is only printed.
                DeepScanAsyncTask.timerHandler.removeCallbacks(DeepScanAsyncTask.timerRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MyCustomUtils().showStopScanningDialog(this);
        }
        // Runs on both branches.
        showAd();
    }

    /**
     * Resets the flag and reads the volumes, then finds the views before setClicks, which needs
     * the tile layouts to be set.
     */
    private void initLayoutItems() {
        scanCompleted = false;
        volumes = VolumGetter.getStorageVolumes(this);
        initializeUI();
        setClicks();
    }

    /**
     * Called when the scan ends. It swaps the GIF for a finished icon, turns the header white and
     * shows the total from DeepScanAsyncTask.count. Because it touches views, it must run on the
     * main thread.
     */
    public static void onScanningFinish() {

        Log.e("ScanningIs", "Complete");
        scanCompleted = true;
        // activity must already be set by onCreate, or these resource calls fail.
        imageViewGif.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_finished_scan));
        topConstraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        textViewTotal.setVisibility(View.VISIBLE);
        textViewTotal.setTextColor(activity.getResources().getColor(R.color.black));
        // For example, a count of 42 shows "42 files found".
        textViewTotal.setText(DeepScanAsyncTask.count + " files found");
        textViewProgress.setText("Scan Completed!");
    }

    private void setClicks() {

        // Each tile passes its own type string to startListActivity. The four listeners differ
        // only in that string.
        layoutVids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanCompleted) {
                    startListActivity(getString(R.string.video));
                } else {
                    Toast.makeText(activity, getString(R.string.wait_for_scan), Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanCompleted) {
                    startListActivity(getString(R.string.image));
                } else {
                    Toast.makeText(activity, getString(R.string.wait_for_scan), Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutAudios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanCompleted) {
                    startListActivity(getString(R.string.audio));
                } else {
                    Toast.makeText(activity, getString(R.string.wait_for_scan), Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanCompleted) {
                    startListActivity(getString(R.string.document));
                } else {
                    Toast.makeText(activity, getString(R.string.wait_for_scan), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Since setClicks runs from onCreate, this tries an interstitial once during creation.
        showAd();
    }

    private void initializeUI() {
        // An exception is only printed. Views assigned before it keep their values, and later ones
        // stay unset.
        try {
            tvImages = findViewById(R.id.photosFoundTv);
            tvVideos = findViewById(R.id.videosFoundTv);
            tvAudios = findViewById(R.id.audiosFoundTv);
            tvDocs = findViewById(R.id.docsFoundTv);
            textViewTotal = findViewById(R.id.totalFoundFiles);
            textViewProgress = findViewById(R.id.textViewInProgress);
            layoutVids = findViewById(R.id.constraintLayoutVideos);
            layoutPhotos = findViewById(R.id.constraintLayoutPhotos);
            topConstraintLayout = findViewById(R.id.topConstraintLayout);
            layoutAudios = findViewById(R.id.constraintLayoutAudios);
            layoutDocs = findViewById(R.id.constraintLayoutDocuments);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list screen receives "deepScan" as its source and the type string. An ad is tried after
     * it starts.
     */
    private void startListActivity(String type) {
        Intent listIntent = new Intent(getApplicationContext(), NewFilesListActivity.class);
        listIntent.putExtra("activity", "deepScan");
        listIntent.putExtra("showFilesType", type);
        startActivity(listIntent);
        showAd();
    }

    public void showAd() {
        AdsHelper.showInterstitialAd(this);
    }
}
