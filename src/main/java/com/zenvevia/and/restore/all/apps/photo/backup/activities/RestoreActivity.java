package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;

public class RestoreActivity extends Activity {
}
