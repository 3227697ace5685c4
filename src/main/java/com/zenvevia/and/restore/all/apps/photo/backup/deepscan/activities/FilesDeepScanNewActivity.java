/*
 * Lists the files kept in the recovery folder (Constants.RECOVERY_DIR) and lets the user filter,
 * search, delete, restore or back them up. Each onResume reloads the list: showRecovered picks
 * matching files, sortDataByDate groups them into day sections in FilesPicker.organizedByDate and
 * builds a new adapter, and updateVisibility chooses between the list and the empty message. State
 * is shared through static fields here and in DeletedFilesStartScanActivityAdapter, such as
 * selectedFiles, allFiles, showCheck and fileClicked. The action handlers call mAdapter, so they
 * expect a load that found at least one file.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.adapters.DeletedFilesStartScanActivityAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileComparatorFromDate;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileRecoveryHelperClass;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FilesPicker;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.models.SectionsModel;
import com.zenvevia.and.restore.all.apps.photo.backup.models.SingleItemModel;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.marcinorlowski.fonty.Fonty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FilesDeepScanNewActivity extends AppCompatActivity {
    /**
     * Refilled on each load; showRecovered clears it first, so it holds only the latest matching
     * files.
     */
    public static ArrayList<File> files = new ArrayList<>();
    /**
     * After a non-empty load it refers to the same list object as files, not a copy.
     */
    public static ArrayList<File> filesToShow = new ArrayList<>();
    /**
     * Created only in sortDataByDate when at least one file was found, and replaced on every such
     * load; until then it is null.
     */
    public static DeletedFilesStartScanActivityAdapter mAdapter;
    /**
     * Static reference to the latest created instance, used by the static sheet methods,
     * getInstance and several toasts.
     */
    public static Activity activity;
    private static final String TAG = "FilesDeepScanNewActivity";
    /**
     * Static and set in initViewItems, so showSheet and hideSheet work only after onCreate has
     * run.
     */
    public static BottomSheetBehavior sheetHandler;
    private static String fileType;
    /**
     * Rebuilt by makeData on each non-empty load as a copy of the day sections.
     */
    private final ArrayList<SectionsModel> allSampleData = new ArrayList<>();
    RecyclerView recyclerViewDeleted;
    TextView tv_message;
    EditText searchEditText;
    RelativeLayout layoutDropDown;
    TextView spinnerTextView;
    Spinner spinner;
    private BroadcastReceiver screenStateReceiver;
    /**
     * Kept so the next load can remove it before adding a new one.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottomsheet);
        Fonty.setFonts(this);
        activity = this;
        // Must run before any load or sheet call, since it assigns sheetHandler and the views that
        // showRecovered writes to.
        initViewItems();
        registerScreenStateReceiver();
    }

    /**
     * Shows the file last clicked in the adapter in the sheet's image view through Glide, with
     * ic_file as a placeholder while it loads or if it fails. It then expands the sheet. Returns
     * early when the activity is finishing, so no image load starts on a closing screen.
     */
    public static void showSheet() {
        if (activity.isFinishing()) {
            return;
        }
        Glide.with(activity)
                .load(DeletedFilesStartScanActivityAdapter.fileClicked)
                .placeholder(R.drawable.ic_file)
                .into((ImageView) activity.findViewById(R.id.imageView));

        sheetHandler.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Collapses the sheet only when it is fully expanded; other states are left as they are.
     */
    public static void hideSheet() {
        if (sheetHandler.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetHandler.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * Binds the views, wires the category spinner to the adapter's filter and sets up the bottom
     * sheet behaviour.
     */
    private void initViewItems() {
        fileType = "all";
        recyclerViewDeleted = findViewById(R.id.deleteFilesRecyclerView);
        tv_message = findViewById(R.id.tv_message);
        searchEditText = findViewById(R.id.search_edit_text);
        layoutDropDown = findViewById(R.id.dropDownView);
        sheetHandler = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        spinnerTextView = findViewById(R.id.spinnerTextView);
        spinner = findViewById(R.id.spinner);
        // Entries come from R.array.fileCategory, and their order must match the positions 0 to 5
        // in the switch below.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.fileCategory));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If no load has created mAdapter yet, notifyDataSetChanged throws and the catch
                // swallows it, so a pick before any files exist has no effect.
                try {
                    ((TextView) view).setText(null);

                    spinnerTextView.setText(getResources().
                            getStringArray(R.array.fileCategory)[position]);

                    // Each position maps to one filter key passed to the adapter; a position above
                    // 5 does nothing.
                    switch (position) {
                        case 0: // all
                            DeletedFilesStartScanActivityAdapter.filterResults("all");
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 1:    // images
                            DeletedFilesStartScanActivityAdapter.filterResults("image");
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 2:    // videos
                            DeletedFilesStartScanActivityAdapter.filterResults("video");
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 3:    // audio
                            DeletedFilesStartScanActivityAdapter.filterResults("audio");
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 4:    // documents
                            DeletedFilesStartScanActivityAdapter.filterResults("document");
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 5:    // apps
                            DeletedFilesStartScanActivityAdapter.filterResults("apps");
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Raised so the empty-list message draws above any sibling views that overlap it.
        tv_message.bringToFront();
        // Both callbacks are empty, so sheet state changes trigger no extra work here.
        sheetHandler.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Back works in three tiers. An expanded sheet is collapsed first. If selection mode is on,
     * back leaves that mode and clears the selection. Only when neither applies does the activity
     * close.
     */
    @Override
    public void onBackPressed() {
        if (sheetHandler.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideSheet();
        } else if (DeletedFilesStartScanActivityAdapter.showCheck) {
            // showCheck is reset only when an adapter exists; the refresh is wrapped in try
            // because mAdapter may still be null.
            if (mAdapter != null) {
                DeletedFilesStartScanActivityAdapter.showCheck = false;
            }
            try {
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mAdapter != null) {
                DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Casts the static activity reference, so it returns whichever instance ran onCreate last.
     */
    public static FilesDeepScanNewActivity getInstance() {
        return (FilesDeepScanNewActivity) activity;
    }

    /**
     * Gives access to the system clipboard service through this activity's context.
     */
    public ClipboardManager getClipboard() {
        return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Reloads on every resume, so files restored or deleted elsewhere show up when the user comes
     * back. The "showFilesType" extra picks the type. For example, "video" lists only names ending
     * in wmv or mp4. A missing extra, or any exception, falls back to "all".
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            String showFilesType = getIntent().getStringExtra("showFilesType");
            if (showFilesType == null) {
                showRecovered("all");
            } else {
                showRecovered(showFilesType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FilesDeepScanNewActivity.this.showRecovered("all");
        }
    }

    /**
     * Listens for screen on, screen off and user present broadcasts.
     */
    private void registerScreenStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        screenStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("state", "changed");
            }
        };
        // Registered on the application context and unregistered in onDestroy; it only logs
        // screen and unlock events.
        getApplicationContext().registerReceiver(screenStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters on the same application context used to register, before super.onDestroy.
        getApplicationContext().unregisterReceiver(screenStateReceiver);
        super.onDestroy();
    }

    /**
     * Sorts the files with FileComparatorFromDate, then walks them in that order and cuts a new
     * section whenever a file's calendar day differs from the previous one. For example, files
     * modified on days A, A, B give a section A with two items and a section B with one. Each
     * heading is the weekday name, then the two-digit day, the short month and the four-digit
     * year, as "EEEE, dd-MMM-yyyy".
     */
    private void sortDataByDate(ArrayList<File> recoveredFiles) {
        Collections.sort(recoveredFiles, new FileComparatorFromDate());
        // A null tempDate marks the first file, which opens the first group.
        Date tempDate = null;
        ArrayList<SingleItemModel> arrayTemp = null;
        // Runs only after the sort, so files sharing a day sit next to each other; a section is
        // closed each time the day, month or year changes from the previous file.
        for (File f : recoveredFiles) {
            Date fileCreatedDate = new Date(f.lastModified());
            if (tempDate == null) {
                tempDate = fileCreatedDate;
                arrayTemp = new ArrayList<>();
            }
            // Day, month and year are compared separately in the default time zone; two files on
            // the same day in different months fall into separate sections.
            if (tempDate.getDate() == fileCreatedDate.getDate() && tempDate.getMonth() == fileCreatedDate.getMonth()
                    && tempDate.getYear() == fileCreatedDate.getYear()) {
                arrayTemp.add(new SingleItemModel(f));
            } else {

                // The closing section is labelled with tempDate, the previous day, which is moved
                // forward only after the section is added.
                FilesPicker.organizedByDate.add(new SectionsModel(
                        DateFormat.format("EEEE", tempDate)
                                + ", "
                                + DateFormat.format("dd", tempDate)
                                + "-"
                                + DateFormat.format("MMM", tempDate)
                                + "-"
                                + DateFormat.format("yyyy", tempDate)
                        , arrayTemp));

                arrayTemp = new ArrayList<>();
                arrayTemp.add(new SingleItemModel(f));
                tempDate = fileCreatedDate;
            }
        }
        // The last group is never closed inside the loop, so it is added here. On an empty list
        // arrayTemp stays null and no section is made.
        if (arrayTemp != null && arrayTemp.size() > 0) {
            FilesPicker.organizedByDate.add(new SectionsModel(
                    DateFormat.format("EEEE", tempDate)
                            + ", "
                            + DateFormat.format("dd", tempDate)
                            + "-"
                            + DateFormat.format("MMM", tempDate)
                            + "-"
                            + DateFormat.format("yyyy", tempDate)
                    , arrayTemp));

        }
        // With no files, no adapter or search watcher is set up, and the list view is hidden later
        // by updateVisibility.
        if (recoveredFiles.size() > 0) {
            makeData(FilesPicker.organizedByDate);
            filesToShow = recoveredFiles;
            Log.e("FileSize", String.valueOf(allSampleData.size()));
            // A new adapter is made on each non-empty load and replaces the recycler view's
            // previous one.
            mAdapter = new DeletedFilesStartScanActivityAdapter(FilesDeepScanNewActivity.this);
            recyclerViewDeleted.setLayoutManager(new LinearLayoutManager(FilesDeepScanNewActivity.this, LinearLayoutManager.VERTICAL, false));
            recyclerViewDeleted.setAdapter(mAdapter);
            // The watcher of an earlier load is replaced, so each keystroke filters once.
            searchEditText.removeTextChangedListener(searchWatcher);
            searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke passes the whole current text to the adapter's Filter, which
                    // filters the list.
                    mAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Clears the shared selection and the file list, then rebuilds the list from the recovery
     * folder for the given type. Exceptions are printed and the current screen is left as it was.
     * If the folder does not exist, the message and list views keep their previous visibility.
     */
    public void showRecovered(String searchType) {
        FilesPicker.selectedFiles.clear();
        if (files.size() > 0) {
            files.clear();
        }

        try {
            if (new File(Constants.RECOVERY_DIR).exists()) {
                File f = new File(Constants.RECOVERY_DIR);
                // An existing but empty folder skips the grouping and only runs updateVisibility,
                // which shows the message.
                if (f.listFiles().length > 0) {
                    for (File recoveredFile : f.listFiles()) {
                        // Only names whose original extension passes isExtensionMatches are
                        // listed; the type checks below use the same original name, in lower case.
                        String originalName = MyCustomUtils.replaceWithOriginalExtensions(recoveredFile.getName()).toLowerCase();
                        if (new MyAppUtils().isExtensionMatches(originalName)) {
                            // An unknown searchType matches no case, so no file is added.
                            switch (searchType) {
                                case "all": // all files
                                    files.add(recoveredFile);
                                    // The drop-down stays visible only for "all"; a type-specific
                                    // load hides it. Either change happens only when at least one
                                    // file matches.
                                    layoutDropDown.setVisibility(View.VISIBLE);
                                    break;
                                case "image": // images
                                    // Matching is done on the lower-cased original name, so
                                    // "photo.JPEG" counts as an image.
                                    if (originalName.endsWith("png") || originalName.endsWith("jpg") || originalName.endsWith("jpeg")) {
                                        layoutDropDown.setVisibility(View.GONE);
                                        files.add(recoveredFile);
                                    }
                                    break;
                                case "video": // videos
                                    if (originalName.endsWith("wmv") || originalName.endsWith("mp4")) {
                                        layoutDropDown.setVisibility(View.GONE);
                                        files.add(recoveredFile);
                                    }
                                    break;
                                case "audio": // audio
                                    if (originalName.endsWith("mp3") || originalName.endsWith("wav")) {
                                        layoutDropDown.setVisibility(View.GONE);
                                        files.add(recoveredFile);
                                    }
                                    break;
                                case "document": // documents
                                    if (originalName.endsWith("doc") || originalName.endsWith("pdf")
                                            || originalName.endsWith("ppt") || originalName.endsWith("docx")
                                            || originalName.endsWith("pptx")) {
                                        layoutDropDown.setVisibility(View.GONE);
                                        files.add(recoveredFile);
                                    }
                                    break;
                                case "apps":
                                    if (originalName.endsWith("apk")) {
                                        layoutDropDown.setVisibility(View.GONE);
                                        files.add(recoveredFile);
                                    }
                                    break;
                            }
                        }
                    }
                    // Sections from any earlier load are dropped before regrouping, so they do not
                    // pile up across resumes.
                    FilesPicker.organizedByDate.clear();
                    sortDataByDate(files);
                }
                updateVisibility(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies each section's date and builds a new SingleItemModel per file into allSampleData,
     * clearing it first so repeated loads do not append.
     */
    private void makeData(List<SectionsModel> sectionDataModels) {
        if (allSampleData.size() > 0) {
            allSampleData.clear();
        }
        for (int i = 0; i < sectionDataModels.size(); i++) {
            SectionsModel dm = new SectionsModel();
            dm.setDate(sectionDataModels.get(i).date);

            ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();
            for (int j = 0; j < sectionDataModels.get(i).singleItemModels.size(); j++) {
                singleItemModels.add(new SingleItemModel(sectionDataModels.get(i).getSingleItemModels().get(j).imageFile));
            }
            dm.setSingleItemModels(singleItemModels);
            allSampleData.add(dm);
        }
    }

    /**
     * The empty message and the list are shown one at a time; an empty list shows only the
     * message.
     */
    private void updateVisibility(ArrayList<File> files) {
        if (files.size() > 0) {
            tv_message.setVisibility(View.GONE);
            recyclerViewDeleted.setVisibility(View.VISIBLE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            recyclerViewDeleted.setVisibility(View.GONE);
        }
    }

    /**
     * With a selection, it asks for confirmation before deleting. With none, it only shows a toast
     * asking the user to select files.
     */
    public void deleteIconClicked(View view) {
        if (DeletedFilesStartScanActivityAdapter.selectedFiles.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(FilesDeepScanNewActivity.this).create();
            alertDialog.setTitle("Are you sure?");
            alertDialog.setMessage("Are you sure you want to permanently delete the selected files?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The sheet is collapsed before deleting, so it does not keep showing a file
                    // that is being removed.
                    hideSheet();
                    // Each deleted file is taken out of every list, so the adapter never shows a
                    // file that no longer exists, and one that cannot be deleted stays listed; the
                    // scan broadcast lets the media index drop it.
                    boolean allDeleted = true;
                    for (File f : DeletedFilesStartScanActivityAdapter.selectedFiles) {
                        if (!f.delete()) {
                            allDeleted = false;
                            continue;
                        }
                        removeFileFromLists(f);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                    }
                    // The selection is cleared and selection mode left even when some deletes
                    // failed; those files stay listed but unselected.
                    DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
                    DeletedFilesStartScanActivityAdapter.showCheck = false;
                    mAdapter.notifyDataSetChanged();
                    // One toast reports the whole batch: the success text only when every delete
                    // returned true.
                    Toast.makeText(FilesDeepScanNewActivity.this, allDeleted ? getString(R.string.files_deleted) : "Not all files could be deleted!", Toast.LENGTH_SHORT).show();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses without touching the selection, so the user can still act
                            // on it.
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else {
            Toast.makeText(activity, getString(R.string.select_files), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the file from the activity's lists and from both adapter lists. List.remove(Object)
     * matches by equals, which for File compares paths.
     */
    private void removeFileFromLists(File f) {
        files.remove(f);
        filesToShow.remove(f);
        DeletedFilesStartScanActivityAdapter.allFiles.remove(f);
        DeletedFilesStartScanActivityAdapter.allFilesNew.remove(f);
    }

    /**
     * Moves each selected file back to the path encoded in its name and refreshes the list. The
     * sheet is hidden first.
     */
    public void restoreIconClicked(View view) {
        hideSheet();
        try {
            if (DeletedFilesStartScanActivityAdapter.selectedFiles.size() > 0) {
                boolean allRestored = true;
                for (File f : DeletedFilesStartScanActivityAdapter.selectedFiles) {
                    String fileName = MyCustomUtils.replaceWithOriginalExtensions(f.getName());
                    // The part of the name before the first "::" becomes the destination path,
                    // after the stored extension is swapped back by replaceWithOriginalExtensions;
                    // the rename moves the file out of the recovery folder. A file that cannot be
                    // moved stays listed.
                    String[] nameSplit = fileName.split("::");
                    // For example, a converted name "X::Y" gives the destination "X"; a name
                    // without "::" uses the whole name.
                    File renamed = new File(nameSplit[0]);
                    if (!f.renameTo(renamed)) {
                        allRestored = false;
                        continue;
                    }

                    // The full converted name, including the part after "::", is the key removed
                    // from the helper's map, and only after a successful rename.
                    FileRecoveryHelperClass.removeFromHashMap(fileName);
                    removeFileFromLists(f);
                    // The broadcast names the new location, not the old recovery path.
                    FilesDeepScanNewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(renamed)));
                }
                // Selection is cleared and selection mode ended for the whole batch, including
                // files whose rename failed.
                DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
                DeletedFilesStartScanActivityAdapter.showCheck = false;
                mAdapter.notifyDataSetChanged();
                Toast.makeText(activity, allRestored ? "Files Restored Successfully!" : "Not all files could be restored!", Toast.LENGTH_SHORT).show();
            } else {
                // With nothing selected, it shows a longer hint explaining that a long press
                // selects a file.
                Toast.makeText(activity, "Select files to restore, long press on any file to select it!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-file version of restore, acting on the file last clicked in the list rather than on
     * the selection.
     */
    public void restoreBottomSheetClicked(View view) {

        // A null fileClicked throws inside the try and is caught, so nothing visible happens.
        File fileClicked = DeletedFilesStartScanActivityAdapter.fileClicked;
        try {
            String fileName = MyCustomUtils.replaceWithOriginalExtensions(fileClicked.getName());
            String[] nameSplit = fileName.split("::");
            File renamed = new File(nameSplit[0]);
            // On failure it returns at once, leaving the sheet open and the selection untouched.
            if (!fileClicked.renameTo(renamed)) {
                Toast.makeText(activity, "File could not be restored!", Toast.LENGTH_SHORT).show();
                return;
            }

            FileRecoveryHelperClass.removeFromHashMap(fileName);
            removeFileFromLists(fileClicked);
            FilesDeepScanNewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(renamed)));
            // A successful single restore also clears any multi-selection and leaves selection
            // mode.
            DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
            DeletedFilesStartScanActivityAdapter.showCheck = false;
            mAdapter.notifyDataSetChanged();
            hideSheet();
            Toast.makeText(activity, "File Restored Successfully!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in try because hideSheet reads the static sheetHandler.
     */
    public void cancelBottomSheetClicked(View view) {
        try {
            hideSheet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the hidden spinner and opens its drop-down; the choice then arrives through
     * onItemSelected.
     */
    public void dropDownClicked(View v) {
        spinner.setVisibility(View.VISIBLE);
        spinner.performClick();
    }

    /**
     * Uses the same path as the system back button, so an open sheet or selection mode is closed
     * before the activity.
     */
    public void backIconClicked(View v) {
        FilesDeepScanNewActivity.this.onBackPressed();
    }

    /**
     * Checking the box turns on selection mode and makes the selection exactly the adapter's
     * allFiles; clearing first keeps earlier picks from being counted twice. Unchecking clears the
     * selection and leaves selection mode.
     */
    public void selectAllClicked(View view) {
        try {
            CheckBox selectAll = findViewById(R.id.StartScanActivity_selectAll);
            if (selectAll.isChecked()) {
                DeletedFilesStartScanActivityAdapter.showCheck = true;
                DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
                DeletedFilesStartScanActivityAdapter.selectedFiles.addAll(DeletedFilesStartScanActivityAdapter.allFiles);
                mAdapter.notifyDataSetChanged();
            } else {
                DeletedFilesStartScanActivityAdapter.showCheck = false;
                DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the clicked file to DriveBackupActivity through the static Constants.FILE_TO_UPLOAD
     * rather than an intent extra, then starts it.
     */
    public void backupBottomSheetClicked(View view) {
        Constants.FILE_TO_UPLOAD = DeletedFilesStartScanActivityAdapter.fileClicked;
        activity.startActivity(new Intent(activity, DriveBackupActivity.class));
    }
}
