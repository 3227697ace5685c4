/*
 * Launches whichever activity the package manager names as the launcher for the app's own package,
 * taking it through Robolectric's full lifecycle. It then lets the main looper settle. Next it
 * walks the window's view tree, collecting visible texts, prints them, draws the same tree into a
 * bitmap and writes it as a PNG. The test passes only if the file has bytes and at least one text
 * was found.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: launches the manifest's launcher activity in Robolectric (the host), prints
 * the texts its screen shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when no activity is declared as launcher, so the
        // getComponent call here then fails with a NullPointerException.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Each of the 20 rounds runs the main-looper tasks that are due and then sleeps 50 ms, so
        // work finishing on other threads can post back. That gives about one second in all before
        // the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activityClass.getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // The decor view's laid-out size sets the bitmap size, and a zero width or height makes
        // createBitmap throw. The class's NATIVE graphics mode is what makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
        assertTrue(!texts.isEmpty());
    }

    /**
     * Depth-first and in order: a view that is INVISIBLE or GONE prunes its whole subtree, and
     * empty TextViews are skipped. Buttons and edit fields count too, since they extend TextView.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
