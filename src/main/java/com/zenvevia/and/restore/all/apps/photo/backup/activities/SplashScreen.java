/*
 * Shows a splash image with a start button. Tapping it, or a GetProgressDialogDismissEvent whose
 * dismissed flag is set, opens PermissionScreen on first run and SelectionNewActivity otherwise,
 * then finishes the splash. EventBus registration lasts from onStart to onStop, and isAlive spans
 * the same window to gate the privacy dialog.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.events.GetProgressDialogDismissEvent;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.PrefsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.marcinorlowski.fonty.Fonty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashScreen extends Activity {

    private PrefsUtils prefsUtils;
    private ProgressBar progressBar;
    private LinearLayout buttonStart;
    ImageView imageView;
    boolean isAlive=true;

    private void startNextActivity() {
        // FIRST_RUN defaults to true, so with nothing stored the permission screen opens; finish
        // keeps the splash off the back stack.
        if (this.prefsUtils.getFromPrefsWithDefault(Constants.FIRST_RUN, true)) {
            startActivity(new Intent(this, PermissionScreen.class));
        } else {
            startActivity(new Intent(this, SelectionNewActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fonty.setFonts(this);
        setContentView(R.layout.activity_splash_screen1);
        init();
        // Runs right after init, so the button shows immediately and the spinner stays hidden
        // unless hideStartButton is called.
        showStartButton();
        // Glide decodes the splash drawable at 256x256 instead of its full size.
        Glide.with(this)
                .asDrawable().load(R.drawable.icon_splash)
                .apply(new RequestOptions()
                        .override(256, 256))
                .into(imageView);

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNextActivity();
            }
        });
        findViewById(R.id.splashScreen_privacyPolicy).setOnClickListener(this::showPrivacyPolicyDialog);
    }

    private void init() {
        prefsUtils = new PrefsUtils(this);
        progressBar = findViewById(R.id.progress_circular);
        buttonStart = findViewById(R.id.next_button);
        imageView = findViewById(R.id.imageView2);

    }

    @Override
    protected void onStart() {
        super.onStart();
        isAlive = true;
        // Must pair with the unregister in onStop; registering the same subscriber twice makes
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    private void showStartButton() {
        progressBar.setVisibility(View.GONE);
        buttonStart.setVisibility(View.VISIBLE);
    }

    private void hideStartButton() {
        buttonStart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        isAlive = false;
    }

    private void showPrivacyPolicyDialog(View view){ if (isAlive) { new MyCustomUtils().showPrivacyPolicyDialog(SplashScreen.this); } }
    @Subscribe
    public void onProgressDialogDismissEvent(GetProgressDialogDismissEvent event) {

        // Events arrive only while registered, between onStart and onStop, and a false dismissed
        // flag is ignored.
        if (event.dismissed) {
            startNextActivity();
        }

    }

}
