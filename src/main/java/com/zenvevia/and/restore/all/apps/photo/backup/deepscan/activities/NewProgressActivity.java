/*
 * Shows the backup progress layout; its go-back handler finishes the activity, which closes this
 * screen and returns to the one below it on the back stack.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevia.and.restore.all.apps.photo.backup.R;

public class NewProgressActivity extends AppCompatActivity {

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_show_backup_progress );

    }

    public void onClickGoBack(View view) {
        finish();
    }
}
