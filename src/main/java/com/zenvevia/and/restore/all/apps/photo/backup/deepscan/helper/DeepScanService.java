/*
 * Acts as a watchdog for FileRecoveryHelperClass. onCreate starts it with an observe intent
 * carrying the external storage root, then every 2 s checks the running-service list and starts it
 * again if it is absent. onStartCommand makes this service foreground with a low-importance
 * notification and stops it when the SHOULD_START extra is exactly "false". START_STICKY asks the
 * system to recreate the service after it is killed, and onDestroy removes the pending check.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SplashScreen;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefConstants;

public class DeepScanService extends Service {
    private static final String TAG = "DeepScanService";
    public static boolean isRunning;
    /**
     * Static and shared, so onDestroy can cancel it through the same handler; it is nulled there.
     */
    public static Runnable runnable;
    public static final String CHANNEL_ID = "ForegroundServiceRecycleBin";
    public Context context = this;
    public Handler handler = null;
    public static String PKG_NAME;

    @Override
    public void onCreate() {
        startService();

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isMyServiceRunning(FileRecoveryHelperClass.class)) {
                        startService();
                    }
                } catch (Exception e) {
                    Log.e(DeepScanService.TAG, "run: " + e.getMessage());
                    e.printStackTrace();
                }
                // The runnable reposts itself, so the check repeats every 2 s until onDestroy
                // removes it.
                handler.postDelayed(runnable, 2000);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The intent is limited to this app's package and passes the external storage root as
     * EXTRA_PATH. A failed start is printed, and the next 2 s tick tries again.
     */
    private void startService() {
        try {
            Intent intent = new Intent(FileRecoveryHelperClass.ACTION_OBSERVE);
            intent.setPackage(this.getPackageName());
            intent.putExtra(FileRecoveryHelperClass.EXTRA_PATH, Environment.getExternalStorageDirectory().toString());
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static void serviceStopped() {
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    /**
     * Channels exist only from Android O; on older versions the builder's channel id is ignored.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, SplashScreen.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Protecting Photos")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOnlyAlertOnce(true)
                    .setVibrate(new long[]{0L})
                    .setSound(null)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // The id comes from the NOTIF_ID extra, defaulting to 0. startForeground rejects id 0,
            // and a null intent throws here, so both cases fall back to id 1.
            try {
                Log.e("notfication_id", String.valueOf(intent.getIntExtra(PrefConstants.NOTIF_ID, 0)));
                startForeground(intent.getIntExtra(PrefConstants.NOTIF_ID, 0), notification);
            } catch (Exception e) {
                e.printStackTrace();

                startForeground(1, notification);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // A missing extra or a null intent throws and is caught, leaving the service running;
            // only the exact string "false" stops it.
            if (intent.getStringExtra(PrefConstants.SHOULD_START).equals("false")) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // After a kill the system may restart the service with a null intent, which the catches
        // above absorb.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the repeating 2 s check so it does not outlive the service.
        handler.removeCallbacks(runnable);
        runnable = null;
    }


}
