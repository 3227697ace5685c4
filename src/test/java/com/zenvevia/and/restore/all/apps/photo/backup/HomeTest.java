/*
 * Robolectric tests for the home screen, SelectionNewActivity, and for AboutUsActivity, which
 * shares its storage figures, drawer rows and Drive button. openHome fixes the data partition's
 * size and builds home. Tests then tap tiles and rows by their text through Host.tap and check
 * toasts, dialogs, shared preferences and the next started activity. The drawer helpers open it
 * only when it is closed and let frames run so its slide settles before the next step. The offline
 * check runs last in a test because it leaves the network off.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static com.zenvevia.and.restore.all.apps.photo.backup.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.AboutUsActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.BaseApp;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RetrieveDriveContentsActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SelectionNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DeepScanIntroActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 3 (home, SelectionNewActivity) and job 26 (AboutUsActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SelectionNewActivity home;

    /**
     * ShadowStatFs counts 4096-byte blocks, so 3 × 262144 blocks is 3072 MB in total and 262144
     * free and available blocks are 1024 MB, which leaves the 2048 MB used that
     * checkStorageAndDrawer expects; the stats are registered before home is built so the screen
     * sees them.
     */
    @Before
    public void openHome() {
        // The data partition: 3 GB, 1 GB of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3 * 262144, 262144, 262144);
        home = Robolectric.buildActivity(SelectionNewActivity.class).setup().get();
    }

    /**
     * Class name of the next started activity, or null when nothing was started; each call
     * consumes that start, so the next call sees only newer ones.
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aTileOpensTheCategoryScreenOnlyWithItsPermissions() {
        // Without permissions each tile toasts the message for the permissions it lacks and opens
        // nothing.
        tap(home, "Contacts");
        assertEquals(app.getString(R.string.allow_contact_permission), ShadowToast.getTextOfLatestToast());
        tap(home, "Calendar");
        assertEquals(app.getString(R.string.this_app_need_storage_permission), ShadowToast.getTextOfLatestToast());
        tap(home, "Messages");
        assertEquals(app.getString(R.string.allow_all_permissions), ShadowToast.getTextOfLatestToast());
        assertNull(opened(home));

        // With every listed permission granted, each tile opens MainActivity with its selection
        // key, which is the tile's label in lower case; reading the start inside the loop keeps
        // each tile's intent apart.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[][] tiles = {{"Contacts", "contacts"}, {"Images", "images"}, {"Calendar", "calendar"}, {"Apps", "apps"},
                {"Messages", "messages"}, {"Call Logs", "call logs"}};
        for (String[] tile : tiles) {
            tap(home, tile[0]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tile[1], next.getStringExtra("selection"));
        }
    }

    @Test
    public void whatsAppImagesNeedOneOfWhatsAppsFolders() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(home, "WhatsApp Images");
        // Storage permission alone is not enough: with neither images folder from BaseApp present,
        // the tile toasts and opens nothing.
        assertEquals(app.getString(R.string.whatsapp_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(opened(home));

        // Either folder on its own is enough. mkdirs must return true, so the folder cannot exist
        // yet, and deleting it after the tap leaves the next folder to be tested alone.
        for (File folder : new File[]{BaseApp.getWhatsAppImagesDirectory(),
                BaseApp.getAndroid11WhatsAppImagesDirectory()}) {
            assertTrue(folder.mkdirs());
            tap(home, "WhatsApp Images");
            assertEquals("Whats App Images", shadowOf(home).getNextStartedActivity().getStringExtra("selection"));
            assertTrue(folder.delete());
        }
    }

    /** Lets the host draw frames for a while, as the drawer's slide is driven by drawing. */
    private static void frames(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor, so the screen must already be laid out with a
        // non-zero size; 20 rounds of 50 ms advance the main looper one second in all, with a draw
        // after each.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** Opens the drawer with its button if it is closed, and taps a row. */
    private static void drawer(Activity screen, String row) {
        // A drawer already open from an earlier row is used as it is; the frames after each tap
        // let the slide settle so the next call reads a settled isDrawerOpen.
        if (!((DrawerLayout) screen.findViewById(R.id.material_drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            screen.findViewById(R.id.hamburger).performClick();
            frames(screen);
        }
        tap(screen, row);
        frames(screen);
    }

    /** Storage figures, and the drawer's rate, privacy policy and share rows: the same on both screens. */
    private void checkStorageAndDrawer(Activity screen) {
        // From the stats registered in openHome: 3072 MB total less 1024 MB free gives "Used 2GB"
        // and "Free 1GB", and the bar is in MB, 2048 of 3072.
        assertEquals("Used 2GB", ((TextView) screen.findViewById(R.id.occupiedSpace)).getText().toString());
        assertEquals("Free 1GB", ((TextView) screen.findViewById(R.id.freeSpace)).getText().toString());
        ProgressBar bar = screen.findViewById(R.id.indicator);
        assertEquals(2048, bar.getProgress());
        assertEquals(3072, bar.getMax());

        // Rate Us opens this store address, and Share wraps, in a chooser, an intent whose text
        // ends with the same address.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        drawer(screen, "Rate Us");
        assertEquals(store, shadowOf(screen).getNextStartedActivity().getDataString());
        drawer(screen, "Privacy Policy");
        // Privacy Policy shows an alert dialog, which is dismissed before the drawer is used
        // again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        drawer(screen, "Share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }

    @Test
    public void storageAndTheDrawerRows() {
        checkStorageAndDrawer(home);

        // Signing in first gives Switch Google Drive Account an account to clear.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        drawer(home, "Switch Google Drive Account");
        assertNull(GoogleSignIn.getLastSignedInAccount(home));
        assertEquals(RetrieveDriveContentsActivity.class.getName(), opened(home));
        drawer(home, "Run Deep Scan");
        assertEquals(DeepScanIntroActivity.class.getName(), opened(home));
        drawer(home, "About Us");
        assertEquals(AboutUsActivity.class.getName(), opened(home));
    }

    /** The Drive button opens Drive's contents online, and only toasts offline. */
    private void checkDriveButton(Activity screen) {
        tap(screen, "Google Drive");
        assertEquals(RetrieveDriveContentsActivity.class.getName(), opened(screen));
        // Removing the active network lasts for the rest of the test, so callers run this check
        // last.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(screen, "Google Drive");
        assertEquals(app.getString(R.string.please_connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertNull(opened(screen));
    }

    @Test
    public void driveButtonDeepScanAndRemoveAds() {
        tap(home, "Deep Scan");
        assertEquals(DeepScanIntroActivity.class.getName(), opened(home));
        tap(home, "Remove Ads");
        // Remove Ads only shows this fixed toast and starts nothing.
        assertEquals("You're Already having an Ads free experience!", ShadowToast.getTextOfLatestToast());
        checkDriveButton(home);
    }

    @Test
    public void theBlinkStopsOnceHomeIsDestroyed() throws Exception {
        ActivityController<SelectionNewActivity> controller = Robolectric.buildActivity(SelectionNewActivity.class).setup();
        // The view is kept across destroy; its visibility just after destroy is compared with its
        // visibility after 1.5 s of real time and a run of pending main-thread work, so a blink
        // still running would show as a change.
        View blink = controller.get().findViewById(R.id.blinking_view);
        controller.pause().stop().destroy();
        int shown = blink.getVisibility();
        Thread.sleep(1500);
        Host.idle();
        assertEquals(shown, blink.getVisibility());
    }

    @Test
    public void aboutUsIsReachedFromTheDrawer() {
        drawer(home, "About Us");
        // About Us is built from the intent home started, then passes the same storage, drawer and
        // Drive checks.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        checkStorageAndDrawer(about);
        checkDriveButton(about);
    }

    private static void rate(Activity screen, float stars) {
        // Back shows the rating dialog; setting the stars on its bar is enough to act on the
        // rating, and Host.idle then runs whatever that posts.
        screen.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.materialRatingBar)).setRating(stars);
        Host.idle();
    }

    @Test
    public void backAsksForARatingThenTheStoreOrFeedback() {
        // Four stars open the store page and finish home.
        rate(home, 4);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());

        // A fresh home is needed because the first is finishing; three stars open a feedback
        // dialog instead of the store.
        SelectionNewActivity again = Robolectric.buildActivity(SelectionNewActivity.class).setup().get();
        rate(again, 3);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(again).getNextStartedActivity());
        // Submitting with no text toasts enter_feedback and keeps the dialog open.
        feedback.findViewById(R.id.submitButtonFeedback).performClick();
        assertEquals(app.getString(R.string.enter_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((TextView) feedback.findViewById(R.id.feedback_edittext)).setText("Too slow");
        // Once text is entered, submitting thanks the user, stores the text under feedback in the
        // FEEDBACK_RATING preferences and finishes the screen.
        feedback.findViewById(R.id.submitButtonFeedback).performClick();
        assertEquals(app.getString(R.string.thankyou_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals("Too slow", app.getSharedPreferences("FEEDBACK_RATING", 0).getString("feedback", null));
        assertTrue(again.isFinishing());
    }
}
