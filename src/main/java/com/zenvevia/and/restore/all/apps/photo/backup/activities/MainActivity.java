/*
 * Shows the actions for one data category, chosen by the "selection" string extra, and sends each
 * tap to the screen that backs up, restores, lists or deletes that category. onResume maps the
 * string to an integer option code (1 contacts, 2 images, 4 apps, 5 calendar, 6 bookmarks, 7 the
 * second image selection, 11 messages, 12 call logs), sets the public static flags and the labels,
 * and for most categories starts a thread whose count is posted back with runOnUiThread. The click
 * listeners built in onCreate then read the option and selection fields and pass the code onward
 * as the "opt" extra. Image backups go through the system picker, whose result lands in
 * onActivityResult and is handed on through the static selectedImages list.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.BackupDataHandler;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.marcinorlowski.fonty.Fonty;
import com.sofit.adshelper.core.AdsHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    public static Boolean backConversation = false;
    /**
     * onResume sets isApp, isImage and isWhatsAppImage together, so after any matched selection at
     * most one of them is true; being static, they keep their values after this activity is gone.
     */
    public static Boolean isApp = false;
    public static Boolean isImage = false;
    public static String appName;
    public static Boolean isWhatsAppImage = false;

    /**
     * Replaced in onActivityResult with the picked image URIs just before the upload screen
     * starts; static, so it holds the last pick until the next one.
     */
    public static List<Uri> selectedImages;
    /**
     * Request code for the picker; onActivityResult acts only on results that carry this code.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Shared by most click listeners, each of which assigns a fresh Intent before using it.
     */
    Intent intent;
    ConstraintLayout layout_backup, layout_restore, layout_delete, layout_delete_all, layout_view_backup, layoutDeleteWithPhoneNumber;
    TextView deleteCautionMessage, Delete_with_phone_number_message, tvBackupMessage, totalNumberOfItems;
    private String selection = "";
    /**
     * Category code; 0 until onResume matches a known selection, and 0 falls to the final branches
     * of the click listeners.
     */
    private int option = 0;
    /**
     * Captured in onCreate; used only for the message count.
     */
    private ContentResolver contentResolver;

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // If there is no extras bundle or no "selection" key, the resulting
            // NullPointerException is caught below and only logged, and the labels keep their
            // layout text.
            selection = getIntent().getExtras().getString("selection");
            ((TextView) findViewById(R.id.text_view_selection)).setText(selection.toUpperCase());

            // String switch matches exactly; any other value, including a change of case, leaves
            // option and the flags as they were.
            switch (selection) {
                case "apps":
                    option = 4;
                    isApp = true;
                    isImage = false;
                    isWhatsAppImage = false;
                    // The count runs off the UI thread because gettingTotalNumberItems sleeps for
                    // a second and then queries a provider; the label is set through runOnUiThread
                    // because views may only be touched on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int total = gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText(getString(R.string.total_apps) + total);
                                }
                            });
                        }
                    }).start();
                    // Set right after start(); the thread begins with a one-second sleep, so this
                    // loading text shows before the total replaces it.
                    totalNumberOfItems.setText(R.string.loading);
                    tvBackupMessage.setText(R.string.created_app_backup);
                    deleteCautionMessage.setText(R.string.delete_all_apps);
                    Delete_with_phone_number_message.setText(R.string.download_application);
                    layoutDeleteWithPhoneNumber.setVisibility(View.VISIBLE);
                    break;
                case "contacts":
                    option = 1;
                    isImage = false;
                    isApp = false;
                    isWhatsAppImage = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int total = gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText(getString(R.string.total_contacts) + total);
                                }
                            });
                        }
                    }).start();

                    totalNumberOfItems.setText(getString(R.string.loading));
                    tvBackupMessage.setText(R.string.backup_all_contacts);
                    deleteCautionMessage.setText(R.string.delete_all_contacts);
                    layoutDeleteWithPhoneNumber.setVisibility(View.VISIBLE);
                    Delete_with_phone_number_message.setText(R.string.contacts_with_phone_num);
                    break;
                case "images":
                    option = 2;
                    isApp = false;
                    isImage = true;
                    isWhatsAppImage = false;
                    // Image categories hide delete-all and start no count thread, so the total
                    // label keeps whatever text it already had.
                    layout_delete_all.setVisibility(View.GONE);
                    tvBackupMessage.setText(R.string.create_images_backup);
                    deleteCautionMessage.setText(R.string.delete_all_images);
                    break;
                case "calendar":
                    option = 5;
                    isImage = false;
                    isApp = false;
                    isWhatsAppImage = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int total = gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText(getString(R.string.calendar_events) + total);
                                }
                            });
                        }
                    }).start();
                    totalNumberOfItems.setText(R.string.loading);
                    tvBackupMessage.setText(R.string.created_calendar_backup);
                    deleteCautionMessage.setText(R.string.delete_calendar_events);
                    layoutDeleteWithPhoneNumber.setVisibility(View.GONE);
                    break;
                // Option 7 takes the same picker path as "images" in the backup listener.
                case "Whats App Images":
                    option = 7;
                    isApp = false;
                    isImage = false;
                    isWhatsAppImage = true;
                    layout_delete_all.setVisibility(View.GONE);
                    tvBackupMessage.setText(R.string.whatsapp_images_backup);
                    deleteCautionMessage.setText(R.string.delete_all_images);
                    break;
                case "bookmarks":
                    option = 6;
                    isImage = false;
                    isApp = false;
                    isWhatsAppImage = false;
                    // gettingTotalNumberItems has no case for 6, so after its one-second pause the
                    // label shows 0.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int total = gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText("Total Bookmarks : " + total);
                                }
                            });
                        }
                    }).start();
                    totalNumberOfItems.setText(R.string.loading);
                    tvBackupMessage.setText("Create Bookmarks Backup");
                    deleteCautionMessage.setText("Delete All Bookmarks");
                    layoutDeleteWithPhoneNumber.setVisibility(View.GONE);
                    break;
                case "messages":
                    option = 11;
                    isImage = false;
                    isApp = false;
                    isWhatsAppImage = false;
                    // For option 11 the background call only pauses and returns 0; the figure
                    // shown comes from gettingTotalSms, which runs inside the posted runnable on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText("Total Messages : " + gettingTotalSms(contentResolver));
                                }
                            });
                        }
                    }).start();
                    totalNumberOfItems.setText(R.string.loading);
                    tvBackupMessage.setText("Create Messages Backup");
                    deleteCautionMessage.setText("Delete All Messages");
                    layoutDeleteWithPhoneNumber.setVisibility(View.GONE);
                    break;
                case "call logs":
                    option = 12;
                    isImage = false;
                    isApp = false;
                    isWhatsAppImage = false;
                    // Same pattern as messages: after the background pause, gettingTotalCallLogs
                    // runs on the UI thread inside the posted runnable.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            gettingTotalNumberItems(option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalNumberOfItems.setText("Total Logs : " + gettingTotalCallLogs());
                                }
                            });
                        }
                    }).start();
                    totalNumberOfItems.setText(R.string.loading);
                    tvBackupMessage.setText("Create Call Log Backup");
                    deleteCautionMessage.setText("Delete All Call Logs");
                    layoutDeleteWithPhoneNumber.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            Log.e("MainActivity", e.getLocalizedMessage());
        }
    }

    /**
     * Called after starting a destination screen in most listeners; it shows the interstitial that
     * setAds asked AdsHelper to load.
     */
    public void showLoadedAd() {
        AdsHelper.showInterstitialAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main1);
        // Called after setContentView because it looks up bannerView in the inflated layout.
        setAds();
        contentResolver = getContentResolver();
        // Applied after the layout is inflated so the fonts reach its views.
        Fonty.setFonts(this);

        layout_backup = findViewById(R.id.layout_backup);
        layout_restore = findViewById(R.id.layout_restore);
        layout_delete = findViewById(R.id.layout_delete);
        layout_delete_all = findViewById(R.id.layout_delete_all);
        layout_view_backup = findViewById(R.id.layout_view_backup);
        deleteCautionMessage = findViewById(R.id.delete__caution_message);
        layoutDeleteWithPhoneNumber = findViewById(R.id.layout_delete_with_phone_number);
        ImageView backActivity = findViewById(R.id.iv_selection);
        tvBackupMessage = findViewById(R.id.backup_message);
        Delete_with_phone_number_message = findViewById(R.id.delete_with_phone_number_message);
        totalNumberOfItems = findViewById(R.id.textview_totalnumberofitems);

        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Branches first on the selection string for the picker and app cases, then on option;
        // contacts (1), bookmarks (6) and an unset option reach the last branch, which needs a
        // network connection.
        layout_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selection.equals("images")) {
                    try {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        // Lets the picker return several images, which then arrive as ClipData in
                        // onActivityResult.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
                    } catch (Exception e) {
                        Log.e("Exception", "has cometh");
                        e.printStackTrace();
                    }
                } else if (selection.equals("Whats App Images")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
                } else if (selection.equals("apps")) {
                    // Apps go to the app list with no network check.
                    startActivity(new Intent(MainActivity.this, AppListActivity.class));
                    showLoadedAd();
                } else if (option == 5) {
                    if (new MyCustomUtils().isNetworkConnected(MainActivity.this)) {
                        // This count runs on the UI thread, one-second sleep included, so the tap
                        // waits that long; zero events stops here with a toast.
                        if (gettingTotalNumberItems(option) == 0) {
                            Toast.makeText(MainActivity.this, R.string.no_calendar_events_found, Toast.LENGTH_SHORT).show();
                        } else {
                            intent = new Intent(MainActivity.this, BackupActivity.class);
                            intent.putExtra("opt", option);
                            startActivity(intent);
                            showLoadedAd();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.please_connect_to_internet_for_creating_new_cloud, Toast.LENGTH_LONG).show();
                    }
                } else if (option == 11) {
                    // Messages and call logs skip the network check and also pass withPhoneNumber.
                    intent = new Intent(MainActivity.this, BackupActivity.class);
                    intent.putExtra("opt", 11);
                    intent.putExtra("withPhoneNumber", true);
                    startActivity(intent);
                    showLoadedAd();
                } else if (option == 12) {
                    intent = new Intent(MainActivity.this, BackupActivity.class);
                    intent.putExtra("opt", 12);
                    intent.putExtra("withPhoneNumber", true);
                    startActivity(intent);
                    showLoadedAd();
                } else {
                    if (new MyCustomUtils().isNetworkConnected(MainActivity.this)) {
                        intent = new Intent(MainActivity.this, BackupActivity.class);
                        intent.putExtra("opt", option);
                        startActivity(intent);
                        showLoadedAd();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.please_connect_to_internet_for_creating_new_cloud, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // onResume makes this row visible for apps and contacts and hides it for calendar,
        // bookmarks, messages and call logs; every branch except option 4 sends opt 1 with
        // withPhoneNumber, so messages and call logs also open the contacts variant.
        layoutDeleteWithPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((option == 1) || option == 11 || option == 12) {
                    intent = new Intent(MainActivity.this, BackupActivity.class);
                    intent.putExtra("opt", 1);
                    intent.putExtra("withPhoneNumber", true);
                    startActivity(intent);
                    showLoadedAd();
                } else if (option == 4) {
                    Intent intent = new Intent(MainActivity.this, DownloadedAppListActivity.class);
                    startActivity(intent);
                    showLoadedAd();
                } else {
                    intent = new Intent(MainActivity.this, BackupActivity.class);
                    intent.putExtra("opt", 1);
                    intent.putExtra("withPhoneNumber", true);
                    startActivity(intent);
                    showLoadedAd();
                }
            }
        });

        layout_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device-side categories go to RestoreSelectionActivity with no network check; the
                // others need a connection and go to DownloadActivity with their own code.
                if (option == 1 || option == 5 || option == 11 || option == 12) {
                    intent = new Intent(MainActivity.this, RestoreSelectionActivity.class);
                    intent.putExtra("opt", option);
                    startActivity(intent);
                    showLoadedAd();
                } else if (new MyCustomUtils().isNetworkConnected(MainActivity.this)) {
                    intent = new Intent(MainActivity.this, DownloadActivity.class);
                    intent.putExtra("opt", option);
                    startActivity(intent);
                    showLoadedAd();
                } else {
                    Toast.makeText(MainActivity.this, R.string.please_connect_to_internet_to_restore, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unlike the other listeners it passes no opt and shows no ad.
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new MyCustomUtils().isNetworkConnected(MainActivity.this)) {
                    intent = new Intent(MainActivity.this, DeleteFileActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.please_connect_to_delete_files, Toast.LENGTH_SHORT).show();
                }
            }
        });

        layout_view_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option == 1 || option == 5 || option == 11 || option == 12) {
                    intent = new Intent(MainActivity.this, RestoreSelectionActivity.class);
                    // Backup listing codes: 200 + the selected option
                    int key = 0;
                    // key stays 0 only for an option outside the four checked here, which the
                    // enclosing condition already rules out.
                    if (option == 5) {
                        key = 205;
                    } else if (option == 1) {
                        key = 201;
                    } else if (option == 11) {
                        key = 211;
                    } else if (option == 12) {
                        key = 212;
                    }
                    intent.putExtra("opt", key);
                    startActivity(intent);
                } else {
                    if (new MyCustomUtils().isNetworkConnected(MainActivity.this)) {
                        intent = new Intent(MainActivity.this, RetrieveDriveContentsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on both branches, including after the no-network toast.
                showLoadedAd();
            }
        });

        // Hidden for both image categories, so it is reached with the other codes; it forwards
        // option unchanged and checks no network.
        layout_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, DeleteAllActivity.class);
                intent.putExtra("opt", option);
                startActivity(intent);
                showLoadedAd();
            }
        });
    }

    /**
     * Banner and interstitial are both requested once per onCreate.
     */
    private void setAds() {
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));
        AdsHelper.loadInterstitial(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and is ignored, leaving selectedImages
        // unchanged.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == PICK_IMAGE_MULTIPLE) {
                    // Several picks come back as ClipData; a single pick may come only through
                    // getData, hence the two branches.
                    ClipData clipData = data.getClipData();
                    List<Uri> uriList = new ArrayList<>();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            uriList.add(uri);
                            // Assigned inside the loop, so a ClipData with no items leaves
                            // selectedImages at its previous value while the upload screen still
                            // opens.
                            selectedImages = uriList;
                        }
                        Intent intent = new Intent(this, UploadActivityImages.class);
                        startActivity(intent);
                    } else {
                        uriList.add(data.getData());
                        selectedImages = uriList;
                        Intent intent = new Intent(this, UploadActivityImages.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a null data Intent, shows its message here and opens no
                // upload screen.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts events whose deleted column is 0 in the calendar provider's events table. A refused
     * query or a null cursor gives 0.
     */
    private int gettingTotalCalendarEvents(ContentResolver contentResolver) {
        Uri calendarEvents = Uri.parse("content://com.android.calendar/events");
        int numberOfEvents = 0;
        // Only the title column is projected because just the row count is used;
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = contentResolver.query(calendarEvents, new String[]{"title"}, "deleted=0", null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                numberOfEvents = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberOfEvents;
    }

    private int gettingTotalApps() {
        // Counts every entry the package manager lists, system apps included;
        // GET_UNINSTALLED_PACKAGES also takes in packages that were removed but whose data was
        // kept.
        return getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES).size();
    }

    private int gettingTotalCallLogs() {
        // Builds the whole call list only to take its size.
        return BackupDataHandler.getCallDetails(MainActivity.this).size();
    }

    /**
     * Counts raw contact rows, one per account entry, so a person stored in two accounts counts
     * twice; rows with deleted=1 are left out, and any exception gives 0.
     */
    private int gettingTotalContacts(ContentResolver cr) {
        int numberOfContacts = 0;
        try {
            String[] projection = new String[]{
                    ContactsContract.RawContacts._ID,
                    ContactsContract.RawContacts.ACCOUNT_NAME,
                    ContactsContract.RawContacts.ACCOUNT_TYPE
            };
            Cursor cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                    projection,
                    "deleted!=1",
                    null,
                    ContactsContract.RawContacts._ID + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                numberOfContacts = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            numberOfContacts = 0;
        }
        return numberOfContacts;
    }

    /**
     * Counts every row the SMS provider returns, with no filter on box or thread. A refused query
     * or a null cursor gives 0.
     */
    private int gettingTotalSms(ContentResolver cr) {
        int numberOfSms = 0;
        Uri uri = Uri.parse("content://sms");
        // All columns are requested, but only the row count is read; the cursor closes through
        // try-with-resources.
        try (Cursor cursor = cr.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                numberOfSms = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberOfSms;
    }

    /**
     * Serves the onResume count threads and the calendar backup click; only codes 1, 4 and 5 are
     * counted, so every other code returns 0 after the pause.
     */
    private int gettingTotalNumberItems(int option) {
        // Local resolver shadows the field of the same name; both come from getContentResolver.
        ContentResolver contentResolver = getContentResolver();
        int total = 0;
        try {
            // Fixed one-second pause before each count; an interrupt cuts it short, and the count
            // still runs.
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        switch (option) {
            case 5:
                total = gettingTotalCalendarEvents(contentResolver);
                break;
            case 1:
                total = gettingTotalContacts(contentResolver);
                break;
            case 4:
                total = gettingTotalApps();
                break;
        }
        return total;
    }
}
