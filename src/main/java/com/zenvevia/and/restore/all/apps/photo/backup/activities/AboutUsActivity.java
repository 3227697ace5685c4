/*
 * Shows an about screen with internal-storage usage and a navigation drawer. onCreate first fills
 * the used and free labels and the progress bar from DeviceMemory, then builds the drawer, whose
 * header and four items are opened and closed by the hamburger view. Drawer clicks open the Play
 * Store page, show the privacy dialog, or share the store link. The privacy dialog is only shown
 * while isAlive is true, which onStart sets and onStop clears. onDriveButtonClicked opens
 * RetrieveDriveContentsActivity only when a network connection is reported.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.DeviceMemory;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.text.DecimalFormat;

public class AboutUsActivity extends Activity {

    /**
     * True between onStart and onStop, so the drawer listener does not show the privacy dialog
     * while the activity is stopped.
     */
    boolean isAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initMemoryProgressBar();
        initDrawerLayout();
    }

    /**
     * Builds a header with the app name and icon, then the drawer with four items, and wires the
     * hamburger view to toggle it.
     */
    private void initDrawerLayout() {
        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.new_design_primary)
                .addProfiles(
                        new ProfileDrawerItem().withName(getResources().getString(R.string.app_name)).withTextColor(getResources().getColor(R.color.new_design_secondary)).withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                )
                .build();

        //menu items
        PrimaryDrawerItem about = new PrimaryDrawerItem().withIdentifier(1).withName(getString(R.string.about_us));
        // The identifiers are not read by the click listener, which branches on position only.
        PrimaryDrawerItem rate = new PrimaryDrawerItem().withIdentifier(2).withName(getString(R.string.rate_us));
        PrimaryDrawerItem privacy_policy = new PrimaryDrawerItem().withIdentifier(3).withName(getString(R.string.privacy_policy));
        PrimaryDrawerItem share = new PrimaryDrawerItem().withIdentifier(5).withName(getString(R.string.share));

        //Create the drawer
        final Drawer result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        about,
                        rate,
                        privacy_policy,
                        share
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Position 2 is rate: it opens the store page for this app's own package
                        // name.
                        if (position == 2) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            AboutUsActivity.this.startActivity(i);
                        }

                        // Position 3 is the privacy policy, and the dialog is skipped once onStop
                        // has cleared isAlive.
                        if (position == 3 && isAlive) {
                            new MyCustomUtils().showPrivacyPolicyDialog(AboutUsActivity.this);

                        }

                        // Position 4 is share, even though that item's identifier is 5; the store
                        // link goes out as plain text through a chooser.
                        if (position == 4) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                            sendIntent.setType("text/plain");
                            AboutUsActivity.this.startActivity(Intent.createChooser(sendIntent, "Backup and Restore All"));
                        }
                        // Returns false so this listener does not mark the click as consumed.
                        return false;
                    }
                }).build();


        // result is final so this anonymous listener can use it to switch the drawer between open
        // and closed.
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

    }

    /**
     * Dividing by 1024 and labeling the result GB treats DeviceMemory values as megabytes: 30720
     * used becomes "Used 30GB" and 1536 becomes "1.5". The "#.##" format keeps at most two
     * decimals and drops trailing zeros.
     */
    private void initMemoryProgressBar() {
        try {
            TextView mUsedMemory = findViewById(R.id.occupiedSpace);
            TextView mFreeMemory = findViewById(R.id.freeSpace);
            ProgressBar indicator = findViewById(R.id.indicator);

            float totalsize = DeviceMemory.getInternalStorageSpace();
            float used_size = DeviceMemory.getInternalUsedSpace();
            float free_size = DeviceMemory.getInternalFreeSpace();

            DecimalFormat decimalFormat = new DecimalFormat("#.##");


            // The null checks let a layout that lacks one of these views still show the others.
            if (mUsedMemory != null) {
                mUsedMemory.setText(String.format("Used %sGB", decimalFormat.format(used_size / 1024)));
            }
            if (mFreeMemory != null) {
                mFreeMemory.setText(String.format("Free %sGB", decimalFormat.format(free_size / 1024)));
            }

            if (indicator != null) {
                // Max and progress use the same units, so the bar shows used over total; for
                // example, 65536 and 30720 fill about 47%. The casts drop any fraction.
                indicator.setMax((int) totalsize);
                indicator.setProgress((int) used_size);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the screen still opens with the layout's default
            // text.
            e.printStackTrace();
        }

    }

    /**
     * Takes a View so it can serve as a layout onClick handler. Without a connection it shows a
     * short toast instead.
     */
    public void onDriveButtonClicked(View view) {

        if (new MyCustomUtils().isNetworkConnected(this)) {
            startActivity(new Intent(this, RetrieveDriveContentsActivity.class));
        } else {
            Toast.makeText(this, getString(R.string.please_connect_to_internet), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here so that later drawer clicks do not open the privacy dialog.
        isAlive = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again here because the activity becomes visible once more after a stop.
        isAlive = true;
    }
}
