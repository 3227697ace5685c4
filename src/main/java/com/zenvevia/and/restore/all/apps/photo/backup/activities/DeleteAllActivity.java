/*
 * Shows a confirmation screen that wipes one kind of on-device data (contacts, call log, SMS or
 * calendar events), chosen by the integer extra "opt". onCreate maps that extra onto four boolean
 * flags and sets the caution and result texts. The delete button then starts the matching
 * deletion: on a worker thread for contacts, call logs and calendar, and for SMS only once this
 * app holds the default SMS app, asking for that role first if needed. Each deletion shows the
 * shared progress dialog, runs its content-resolver delete and then calls
 * showDeletedSuccessfullyLayout, which swaps the layouts after three seconds and closes the
 * activity.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.sofit.adshelper.core.AdsHelper;

import java.util.ArrayList;

public class DeleteAllActivity extends Activity {
    TextView textViewCautionMsg, tvDeleteAll, tvGoBack, tvGoBack1, tvDeletedMsg;
    private RelativeLayout deleteCautionLayout, deletedSuccessfullyLayout;
    /**
     * onCreate sets exactly one of these true for a recognised opt. For any other opt, including
     * the default 0, all stay false and the delete button does nothing.
     */
    private boolean isContact, isCallLog, isSms, isCalendar;
    private int opt;
    private Context context;
    /**
     * Used by both the role request and the change-default request, so onActivityResult recognises
     * a reply to either one.
     */
    private static final int DEFAULT_MESSAGE_APP_REQUEST_CODE = 4;
    /**
     * A single dialog is reused by every deletion and is opened and closed only through
     * showProgressDialog and hideProgressDialog, which post to the UI thread.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since the window's features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_delete_all);
        context = this;
        deleteCautionLayout = findViewById(R.id.delete_caution_layout);
        textViewCautionMsg = findViewById(R.id.tv_caution_msg);
        tvDeleteAll = findViewById(R.id.tv_go_delete);
        tvGoBack = findViewById(R.id.tv_go_back);
        tvGoBack1 = findViewById(R.id.tv_go_back1);
        tvDeletedMsg = findViewById(R.id.tv_deleted_msg);
        deletedSuccessfullyLayout = findViewById(R.id.deleted_successfully_layout);

        // The dialog is not cancelable, so the user cannot dismiss it while a delete runs; only
        // hideProgressDialog or the delayed success step closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.setCancelable(false);
        // The caution layout starts visible and the success layout hidden, whatever opt turns out
        // to be.
        showCautionLayout();
        try {
            // A missing extra yields 0, which matches no case below, so no flag is set and the
            // default texts remain.
            opt = getIntent().getIntExtra("opt", 0);
            switch (opt) {
                case 1:
                    isCalendar = false;
                    isCallLog = false;
                    isContact = true;
                    textViewCautionMsg.setText(R.string.all_contacts_would_be_deleted);
                    tvDeletedMsg.setText(R.string.all_contacts_deleted);
                    isSms = false;
                    break;
                // Cases 3 and 12 both select the call log and differ only in the texts they show.
                case 3:
                    isCallLog = true;
                    isContact = false;
                    isSms = false;
                    isCalendar = false;
                    textViewCautionMsg.setText(R.string.all_call_logs_would_be_deleted);
                    tvDeletedMsg.setText(R.string.all_call_logs_deleted);
                    break;
                case 5:
                    Log.d("BackupActivity", "Setting Values");
                    isCallLog = false;
                    isContact = false;
                    isSms = false;
                    isCalendar = true;
                    textViewCautionMsg.setText(R.string.all_calendar_events_would_be_deleted);
                    tvDeletedMsg.setText(R.string.all_calendar_deleted);

                    break;
                case 11:
                    isCallLog = false;
                    isContact = false;
                    isSms = true;
                    isCalendar = false;
                    textViewCautionMsg.setText(R.string.are_you_sure_sms);
                    tvDeletedMsg.setText(R.string.all_sms_deleted);

                    break;
                case 12:
                    isCallLog = true;
                    isContact = false;
                    isSms = false;
                    isCalendar = false;
                    textViewCautionMsg.setText(R.string.are_you_sure_calls);
                    tvDeletedMsg.setText(R.string.all_calls_deleted);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCallLog) {
                    // The call-log delete runs off the UI thread; showProgressDialog posts itself
                    // back to the UI thread, so it is safe to call from here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            deleteAllCallLogs();
                        }
                    }).start();
                }
                if (isContact) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            deleteAllContacts();
                        }
                    }).start();
                }
                if (isSms) {
                    // Below KitKat the SMS branch does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsApp = getPackageName();
                        // Deleting through the SMS provider is gated on this package being the
                        // default SMS app. If it already is, deletion starts at once on any API
                        // level.
                        if (defaultSmsApp.equals(Telephony.Sms.getDefaultSmsPackage(DeleteAllActivity.this))) {
                            deleteAllSms();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                                // If the device offers no SMS role, the click does nothing.
                                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                                    if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                                        deleteAllSms();
                                    } else {
                                        // The user's answer arrives in onActivityResult, which
                                        // starts deleteAllSms only on RESULT_OK.
                                        Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                                        startActivityForResult(roleRequestIntent, DEFAULT_MESSAGE_APP_REQUEST_CODE);
                                        // While the system request is pending, the screen switches
                                        // to the restore layout, which holds the banner view
                                        // handed to the ad helper.
                                        setContentView(R.layout.activity_restore);
                                        AdsHelper.showBanner(DeleteAllActivity.this, findViewById(R.id.bannerView));
                                    }
                                }
                            } else {
                                // Before Q, the system change-default dialog is requested
                                // directly, naming this package as the candidate.
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                                startActivityForResult(intent, DEFAULT_MESSAGE_APP_REQUEST_CODE);
                                setContentView(R.layout.activity_restore);
                                AdsHelper.showBanner(DeleteAllActivity.this, findViewById(R.id.bannerView));
                            }
                        }
                    }
                }
                if (isCalendar) {
                    Log.d("BackupActivity", "Deleting");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            deleteAllCalendarEvents();
                        }
                    }).start();

                }
            }
        });
        tvGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both go-back buttons close the activity without deleting anything.
                finish();
            }
        });
        tvGoBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs on the caller's thread, which is a worker thread from the click handler. It still
     * schedules the success layout when a provider delete throws a RuntimeException, because that
     * exception is caught here and only logged.
     */
    private void deleteAllCalendarEvents() {
        Log.d("BackupActivity", "deleteAllCalendarEvents: ");
        try {
            showProgressDialog();
            int rowsAffected = 0;
            try {
                // Removes every event row whose DELETED column is 0. rowsAffected is then
                // overwritten by the second delete, so only that second count is logged.
                rowsAffected = getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                        CalendarContract.Events.DELETED + "=0", null);
                rowsAffected = getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                        CalendarContract.Events.CALENDAR_ID +
                                CalendarContract.Calendars.IS_PRIMARY, null);
            } catch (RuntimeException e) {
                Log.d("BackupActivity", "Exception : " + e.getMessage());
            }
            Log.d("BackupActivity", "Total Rows Effected : " + rowsAffected);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showDeletedSuccessfullyLayout();
                }
            });
        } catch (Exception e) {
            Log.e("log>>>", e.toString());
        }
    }

    /**
     * Starts its own worker thread, so it can be called on the UI thread from the click handler or
     * from onActivityResult. On failure the dialog is hidden but the success layout never appears,
     * leaving the caution screen up.
     */
    private void deleteAllSms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showProgressDialog();
                    Uri deleteUri = Uri.parse("content://sms/");
                    // The selection _id != ? with "0" bound matches every message row whose _id is
                    // not 0.
                    getContentResolver().delete(deleteUri, "_id!=?", new String[]{"0"});
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeletedSuccessfullyLayout();
                        }
                    });
                } catch (Exception e) {
                    Log.e("log>>>", e.toString());
                    hideProgressDialog();
                }
            }
        }).start();

    }

    /**
     * Called on a worker thread. A null selection removes every row the call-log provider exposes
     * at this URI. On an exception only the dialog is hidden, so the caution screen stays.
     */
    private void deleteAllCallLogs() {
        try {
            Uri uri = Uri.parse("content://call_log/calls");
            getContentResolver().delete(uri, null, null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDeletedSuccessfullyLayout();
                }
            });
        } catch (Exception e) {
            Log.e("log>>>", e.toString());
            hideProgressDialog();
        }
    }

    /**
     * Builds one batch of two deletes on raw contacts. Both use the selection _ID > -1, which
     * matches every row, since row ids are not negative.
     */
    private void deleteAllContacts() {
        try {


            ContentResolver mContentResolver = getContentResolver();
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;

            // Deleting as a sync adapter removes the raw contacts outright instead of only flagging them
            uri = uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // This first operation uses the plain URI, which only marks raw contacts as deleted.
            // The second repeats it through the sync-adapter URI built above.
            ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts._ID + ">? ", new String[]{"-1"})
                    .build());
            ops.add(ContentProviderOperation.newDelete(uri).withSelection(ContactsContract.RawContacts._ID + ">? ",
                    new String[]{"-1"}).build());

            // A provider failure in the batch is logged here, yet the success layout below is
            // still shown.
            try {
                mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops);

            } catch (RemoteException e) {
                Log.d("ContactsActivity", "RemoteException --> " + e);
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Log.d("ContactsActivity", "OperationApplicationException --> " + e);
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDeletedSuccessfullyLayout();
                }
            });


        } catch (Exception e) {
            Log.e("Error_1", e.getLocalizedMessage());
            e.printStackTrace();
            hideProgressDialog();
        }

    }

    /**
     * new Handler() binds to the calling thread's looper. Every caller reaches this method through
     * runOnUiThread, so the delayed task runs on the main thread. After 3000 ms it hides the
     * dialog, shows the success layout and finishes, so the success view is visible only until the
     * activity closes.
     */
    private void showDeletedSuccessfullyLayout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                deleteCautionLayout.setVisibility(View.GONE);
                deletedSuccessfullyLayout.setVisibility(View.VISIBLE);
                finish();
            }
        }, 3000);

    }

    private void showCautionLayout() {
        deleteCautionLayout.setVisibility(View.VISIBLE);
        deletedSuccessfullyLayout.setVisibility(View.GONE);
    }

    /**
     * Posting through runOnUiThread lets worker threads call this. The isShowing check keeps
     * repeated calls from showing the dialog twice, such as the two in the calendar path (one in
     * the click thread, one in deleteAllCalendarEvents).
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Like showProgressDialog, it can be called from any thread, and it does nothing if the dialog
     * is already closed.
     */
    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted request starts the SMS deletion; a declined one says the role is
        // needed and closes the screen.
        if (requestCode == DEFAULT_MESSAGE_APP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                deleteAllSms();
            } else {
                Toast.makeText(this, R.string.sms_role_needed_to_delete, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
