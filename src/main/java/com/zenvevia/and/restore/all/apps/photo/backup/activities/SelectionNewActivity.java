/*
 * Acts as the home screen: it shows internal storage usage, a blinking marker, a banner ad with a
 * delayed interstitial, and a side drawer. Each category button opens MainActivity with a
 * "selection" extra, but only after its runtime permissions are granted. Drive actions pass a
 * network check before opening the Drive contents screen. Switching account first signs out of a
 * Google client built with Drive file scope. The static context is set in onCreate, and isAlive is
 * toggled by onStart and onStop. Back presses show a rating dialog instead of closing the screen.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DeepScanIntroActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.DeviceMemory;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.marcinorlowski.fonty.Fonty;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sofit.adshelper.core.AdsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class SelectionNewActivity extends Activity {

    private static final String TAG = "SelectionActivity";

    /**
     * Request code that onActivityResult matches to run the default-SMS-app check; any other
     * request code is ignored there.
     */
    static final int DEFAULT_SMS_REQUEST = 1005;


    // Initialization
    int PICK_IMAGE_MULTIPLE = 1;
    String imageEncoded;
    List<String> imagesEncodedList;
    public static boolean fileUpload;
    /**
     * Holds the application context set in onCreate and read by buildGoogleSignInClient, so the
     * sign-in client can only be built after onCreate has run. Being static, it outlives this
     * activity instance.
     */
    public static Context context;
    /**
     * True between onStart and onStop; the drawer's privacy entry checks it, so the dialog only
     * opens while the screen is visible.
     */
    boolean isAlive = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selection);
        // Ads are set up right after the layout is inflated because setAds looks up the banner
        // view; the memory bar, blinking view and drawer below likewise need the inflated layout.
        setAds();
        Fonty.setFonts(this);
        context = getApplicationContext();
        initMemoryProgressBar();
        blink();
        initDrawerLayout();

    }

    /**
     * Shows the banner at once and defers the interstitial load request by 5000 ms on the main
     * looper. Any showLoadedAd call in the first five seconds therefore happens before that load
     * request is issued.
     */
    private void setAds() {
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsHelper.loadInterstitial(SelectionNewActivity.this);
            }
        }, 5000);
    }

    public void showLoadedAd() {
        AdsHelper.showInterstitialAd(this);
    }

    /**
     * Builds a drawer with a single-profile header and six non-selectable entries, then wires the
     * hamburger view to toggle it open and closed.
     */
    private void initDrawerLayout() {
        AccountHeader header = new AccountHeaderBuilder().withActivity(SelectionNewActivity.this).withHeaderBackground(R.color.new_design_primary).withSelectionListEnabledForSingleProfile(false).withTextColor(getResources().getColor(R.color.new_design_secondary)).addProfiles(new ProfileDrawerItem().withTextColorRes(R.color.new_design_secondary).withName(getResources().getString(R.string.app_name)).withIcon(getResources().getDrawable(R.mipmap.ic_launcher))).build();

        PrimaryDrawerItem rate = new PrimaryDrawerItem().withIdentifier(2).withName(getString(R.string.rate_us)).withSelectable(false);
        PrimaryDrawerItem privacyPolicy = new PrimaryDrawerItem().withIdentifier(3).withName(R.string.privacy_policy).withSelectable(false);
        PrimaryDrawerItem share = new PrimaryDrawerItem().withIdentifier(5).withName(getString(R.string.share)).withSelectable(false);

        PrimaryDrawerItem switchAccount = new PrimaryDrawerItem().withIdentifier(5).withName(getString(R.string.switch_google_drive_account)).withSelectable(false);

        PrimaryDrawerItem deepScan = new PrimaryDrawerItem().withIdentifier(5).withName("Run Deep Scan").withSelectable(false);
        PrimaryDrawerItem about = new PrimaryDrawerItem().withIdentifier(6).withName(R.string.about_us).withSelectable(false);

        // The listener below dispatches on position, not on the identifiers set above (several
        // entries share identifier 5). The entry at index k of this list maps to position k + 1,
        // so reordering the list changes which action each row triggers.
        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withAccountHeader(header).addDrawerItems(rate, privacyPolicy, share, switchAccount, deepScan, about).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if (position == 1) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(viewIntent);
                }
                if (position == 2) {
                    if (isAlive) {
                        new MyCustomUtils().showPrivacyPolicyDialog(SelectionNewActivity.this);
                    }


                }
                if (position == 3) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.check_awesome_app) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "Backup and Restore All"));
                }
                if (position == 4) {
                    signoutFromDrive();
                }
                if (position == 5) {
                    deepScanSelected();
                }
                if (position == 6) {
                    startActivity(new Intent(SelectionNewActivity.this, AboutUsActivity.class));
                }
                // Returning false reports the click as not consumed, leaving the drawer's default
                // click handling in place.
                return false;
            }
        });

        final Drawer result = builder.build();
        // -1 matches none of the identifiers, so no entry starts out selected.
        result.setSelection(-1);
        // findViewById yields null if the layout has no hamburger view; the resulting exception is
        // caught and logged, so drawer setup still completes.
        try {
            findViewById(R.id.hamburger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.isDrawerOpen()) {
                        result.closeDrawer();
                    } else {
                        result.openDrawer();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initDrawerLayout: " + e.getMessage());
        }
    }

    /**
     * Shared by the drawer's deep scan entry and onMoreAppClicked: it starts the deep scan intro,
     * then asks the ad helper to show an interstitial.
     */
    private void deepScanSelected() {
        startActivity(new Intent(this, DeepScanIntroActivity.class));

        showLoadedAd();
    }

    /**
     * Signs out of the Drive-scoped client and calls openDriveOrSignIn straight away, without
     * waiting on the returned sign-out task. Exceptions are printed and swallowed.
     */
    private void signoutFromDrive() {
        try {
            GoogleSignInClient signInClient = buildGoogleSignInClient();
            signInClient.signOut();
            openDriveOrSignIn();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks for default sign-in plus email and the Drive file scope; it reads the static context,
     * so it depends on onCreate having run.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();

        return GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * Reads total, used and free internal storage from DeviceMemory and divides used and free by
     * 1024 for the labels. For example, 1536 becomes "1.5" under the #.## pattern, which keeps at
     * most two decimals. The progress bar takes the undivided total as max and used as progress,
     * both truncated to int, so only their ratio shows. Any exception is printed, and the views
     * keep their layout defaults.
     */
    private void initMemoryProgressBar() {

        try {
            TextView occupiedSpaceTextView = findViewById(R.id.occupiedSpace);
            TextView freeSpaceTextView = findViewById(R.id.freeSpace);
            ProgressBar progressBar = findViewById(R.id.indicator);
            float total = DeviceMemory.getInternalStorageSpace();
            float used = DeviceMemory.getInternalUsedSpace();
            float free = DeviceMemory.getInternalFreeSpace();
            DecimalFormat df = new DecimalFormat("#.##");
            // Each view is null-checked separately, so a layout lacking one of them still gets the
            // others filled.
            if (occupiedSpaceTextView != null) {
                occupiedSpaceTextView.setText(String.format("Used %sGB", df.format((used / 1024))));
            }
            if (freeSpaceTextView != null) {
                freeSpaceTextView.setText(String.format("Free %sGB", df.format((free / 1024))));
            }
            if (progressBar != null) {
                progressBar.setMax((int) total);
                progressBar.setProgress((int) used);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    public void onDriveButtonClicked(View v) {
        openDriveOrSignIn();
    }

    /**
     * Reached from the Drive button and after sign-out. With a connection it starts
     * RetrieveDriveContentsActivity; without one it only shows a toast.
     */
    private void openDriveOrSignIn() {
        if (new MyCustomUtils().isNetworkConnected(SelectionNewActivity.this)) {
            startActivity(new Intent(SelectionNewActivity.this, RetrieveDriveContentsActivity.class));
        } else {
            Toast.makeText(SelectionNewActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests contacts read/write plus storage read/write through TedPermission. Only when every
     * one is granted does MainActivity start with selection "contacts", followed by an
     * interstitial attempt. Any denial shows a toast and nothing opens.
     */
    public void onContactsClick(View v) {
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                intent.putExtra("selection", "contacts");
                startActivity(intent);
                showLoadedAd();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SelectionNewActivity.this, R.string.allow_contact_permission, Toast.LENGTH_SHORT).show();
            }

        }).setPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();

    }

    /**
     * Same flow as onContactsClick, but with only the two storage permissions and selection
     * "images"; the denial toast reuses the contact-permission message.
     */
    public void onImagesClick(View v) {
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                intent.putExtra("selection", "images");
                startActivity(intent);
                showLoadedAd();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SelectionNewActivity.this, R.string.allow_contact_permission, Toast.LENGTH_SHORT).show();
            }

        }).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();

    }

    /**
     * Returns the DATA path of the row with the highest _ID from a query over all external images
     * sorted by _ID descending. With no rows, moveToFirst returns false and reading the column
     * throws; finally still closes the cursor.
     */
    public String getImgPath(Uri uri) {
        String[] largeFileProjection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";
        Cursor myCursor = this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null, null, largeFileSort);
        String largeImagePath = "";

        try {
            myCursor.moveToFirst();
            largeImagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        } finally {
            myCursor.close();
        }

        Log.e(TAG, "getImgPath: returning Path: " + largeImagePath);
        return largeImagePath;
    }

    /**
     * Queries the given URI with every column and returns the DATA value of the first row. If that
     * column is absent, getColumnIndex gives -1 and getString throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        Log.e(TAG, "getRealPathFromURI: returning Path: " + cursor.getString(idx));
        return cursor.getString(idx);
    }

    /**
     * After storage permissions are granted, checks the older WhatsApp images directory first and
     * the Android 11 location second. Either one opens MainActivity with selection "Whats App
     * Images"; if neither exists, a not-installed toast is shown.
     */
    public void onWhatsAppClick(View v) {
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (BaseApp.getWhatsAppImagesDirectory().exists()) {
                    Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                    intent.putExtra("selection", "Whats App Images");
                    startActivity(intent);
                    showLoadedAd();
                } else if (BaseApp.getAndroid11WhatsAppImagesDirectory().exists()) {
                    Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                    intent.putExtra("selection", "Whats App Images");
                    startActivity(intent);
                    showLoadedAd();
                } else {
                    Toast.makeText(SelectionNewActivity.this, R.string.whatsapp_is_not_installed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SelectionNewActivity.this, R.string.allow_contact_permission, Toast.LENGTH_SHORT).show();
            }

        }).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
    }

    /**
     * Needs storage plus calendar read/write; on grant it opens MainActivity with selection
     * "calendar", and a denial shows the storage-permission message.
     */
    public void onCalendarClick(View v) {
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                intent.putExtra("selection", "calendar");
                startActivity(intent);
                showLoadedAd();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SelectionNewActivity.this, R.string.this_app_need_storage_permission, Toast.LENGTH_SHORT).show();
            }

        }).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).check();
    }

    /**
     * Besides storage, messages require only READ_SMS here, while call logs below need both read
     * and write call-log permissions.
     */
    public void onMessagesClick(View v) {
        openCategoryWith("messages", Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void onCallLogsClick(View v) {
        openCategoryWith("call logs", Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the category screen for a selection once its permissions are granted.
     */
    private void openCategoryWith(String selection, String... permissions) {
        // The varargs array goes straight to setPermissions. Unlike the hand-written handlers
        // above, a denial here shows the generic all-permissions message.
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
                intent.putExtra("selection", selection);
                startActivity(intent);
                showLoadedAd();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SelectionNewActivity.this, R.string.allow_all_permissions, Toast.LENGTH_SHORT).show();
            }

        }).setPermissions(permissions).check();
    }

    /**
     * Routes to the deep scan flow, the same as the drawer's deep scan entry.
     */
    public void onMoreAppClicked(View v) {

        deepScanSelected();
    }


    private void blink() {
        // The handler binds to the thread calling blink. The first call comes from onCreate and
        // each later one runs inside the posted runnable, so every post lands on the main thread,
        // where views may be touched.
        final Handler handler = new Handler();
        // Each cycle sleeps 1000 ms on a new background thread, flips visibility once, and
        // schedules the next cycle, until the activity is destroyed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        // This check is what ends the chain; without it, a new thread would keep
                        // being spawned and view lookups would run on a destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        ImageView tv = findViewById(R.id.blinking_view);
                        if (tv.getVisibility() == View.VISIBLE) {
                            tv.setVisibility(View.INVISIBLE);
                        } else {
                            tv.setVisibility(View.VISIBLE);
                        }
                        blink();
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the other categories, apps opens MainActivity without any runtime permission request.
     */
    public void onAppClick(View v) {
        Intent intent = new Intent(SelectionNewActivity.this, MainActivity.class);
        intent.putExtra("selection", "apps");
        startActivity(intent);
        showLoadedAd();
    }


    /**
     * Copies the installed APK from publicSourceDir as <packageName>.apk into Downloads/AppAndApks
     * when external storage is mounted, otherwise into the cache directory. An existing file of
     * that name is left as it is, so repeat calls do not overwrite it. I/O errors are printed and
     * swallowed, and the returned string is the Downloads-based path computed at the top.
     */
    private String extractApk(ApplicationInfo app) {
        File src = new File(app.publicSourceDir);
        String fileName = app.packageName;
        String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/AppAndApks";
        try {
            File outFile;
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/AppAndApks");
            } else {
                outFile = getCacheDir();
            }
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            File outExtraFile = new File(outFile.getPath() + "/" + fileName + ".apk");
            //Check if the file already exists on the disk
            if (!outExtraFile.exists()) {
                outExtraFile.createNewFile();
                //copy file to destination
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(outExtraFile);

                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                System.out.println("File Copied");
            }

        } catch (FileNotFoundException ex) {
            System.out.println(ex.getMessage() + " in the specified directory.");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return dest;
    }

    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Below API 23 it simply returns true. From 23 on it returns Settings.System.canWrite, and
     * when that is false and open is true it also opens this package's write-settings screen. open
     * is only unboxed on that path.
     */
    private boolean checkSystemWritePermission(Boolean open) {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            Log.d("TAG", "Can Write Settings: " + retVal);
            if (!retVal) {

                if (open) {
                    openAndroidPermissionsMenu();
                }
            }
        }
        return retVal;
    }


    /**
     * Saves the count under noOfCloseApplication in the private FEEDBACK_RATING preferences; apply
     * updates memory at once and writes to disk in the background.
     */
    public void UpdateData(int intCount) {
        SharedPreferences sharedPreferences = getSharedPreferences("FEEDBACK_RATING", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("noOfCloseApplication", intCount);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity; leaving depends on what the
        // rating dialog does.
        new MyCustomUtils().showRatingBarDialog(this);
    }

    public void openPlayStore(Activity activity) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPlayStoreAccount(final Activity activity) {
        String appPackage = activity.getPackageName();

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            activity.startActivity(i);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            activity.startActivity(i);
        }
    }

    public void onRemoveAdsClick(View view) {
        Toast.makeText(this, "You're Already having an Ads free experience!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only for the default-SMS request, and only on KitKat or later, it compares the system's
        // default SMS package with this app's package and shows a toast when they match.
        if (requestCode == DEFAULT_SMS_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Telephony.Sms.getDefaultSmsPackage(this).equals(getPackageName())) {
                    Toast.makeText(context, "Good", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // isAlive goes false here and back to true in onStart, bounding when the privacy dialog
        // may open.
        isAlive = false;
    }
    @Override
    protected void onStart() {
        super.onStart();
        isAlive = true;
    }
}
