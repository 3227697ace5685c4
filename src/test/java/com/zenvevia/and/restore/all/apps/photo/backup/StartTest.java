/*
 * Drives the start flow by clicking the splash's next button and reading the intent that
 * Robolectric records instead of starting it. On a first run, the click leads to the permission
 * screen, whose grant button starts nothing until all nine permissions are granted on the shadow
 * application. After that it starts the home activity, which is then set up. A second splash
 * click, in the same application, must go straight home.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenvevia.and.restore.all.apps.photo.backup.activities.PermissionScreen;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SelectionNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1-2: a first run goes splash, permission screen, home; a later run goes splash, home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A fresh splash is built on each call. The returned intent is null if the click started
     * nothing.
     */
    private static Intent clickStart() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.next_button).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksPermissionsThenLaterRunsGoHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = clickStart();
        assertEquals(PermissionScreen.class.getName(), next.getComponent().getClassName());

        PermissionScreen permissions = Robolectric.buildActivity(PermissionScreen.class, next).setup().get();
        permissions.findViewById(R.id.grant_button).performClick();
        assertEquals("nothing opens while permissions are refused", null, shadowOf(permissions).getNextStartedActivity());

        // Grants all nine permissions at once; the grant click below opens home only after these.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.findViewById(R.id.grant_button).performClick();
        Intent home = shadowOf(permissions).getNextStartedActivity();
        assertEquals(SelectionNewActivity.class.getName(), home.getComponent().getClassName());
        // Builds home through its lifecycle so the second splash click runs after a complete first
        // pass.
        Robolectric.buildActivity(SelectionNewActivity.class, home).setup();

        // The later run: the same splash click now skips the permission screen.
        assertEquals(SelectionNewActivity.class.getName(), clickStart().getComponent().getClassName());
    }
}
