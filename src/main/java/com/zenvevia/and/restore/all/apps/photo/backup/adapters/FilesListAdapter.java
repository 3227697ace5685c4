/*
 * Lists backup files with name, size, modified date and one fixed document icon per row. The
 * option given to the constructor decides what a tap opens: RestoreActivity for the restore
 * options, RetrieveLocalContentsActivity for the view options. Both receive the option under the
 * "opt" extra, plus either the file name or the absolute path.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RetrieveLocalContentsActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class FilesListAdapter extends RecyclerView.Adapter<FilesListAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is held as passed in and read on every bind.
     */
    private ArrayList<File> files = new ArrayList<>();
    private Activity context;
    /**
     * Fixed for the adapter's lifetime; every row's tap goes through the same switch on it.
     */
    private int option;
    private static final int PADDING_PIXELS = 24;
    private static final String TAG = "DeletedFilesStartScanAc";
    /**
     * Set once in the constructor, so every row shows the same document icon whatever the file
     * type.
     */
    private int placeHolderDrawable;


    public FilesListAdapter(Activity context, ArrayList<File> files, int option) {
        this.context = context;
        this.option = option;
        this.files = files;
        placeHolderDrawable = R.drawable.ic_doc_file;
    }

    @Override
    public FilesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_deleted_files_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilesListAdapter.ViewHolder viewHolder, final int position) {

        // Any exception while filling the row is printed, and the row keeps whatever was set
        // before it, possibly without a click listener.
        try {
            String fileName = files.get(position).getName();
            viewHolder.fileName.setText(fileName);
            // The size and date text come from MyCustomUtils helpers applied to the File itself.
            viewHolder.fileSize.setText(new MyCustomUtils().getFileSizeinMB(files.get(position)));
            viewHolder.fileDate.setText(MyCustomUtils.getDateFromFile(files.get(position)));

            setGlideStaticImage(viewHolder, placeHolderDrawable);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The restore options, and 107 and 108, open RestoreActivity with only the
                    // file name. The view options open RetrieveLocalContentsActivity with the
                    // absolute path. Any other option makes the tap do nothing.
                    switch (option) {
                        case Constants.RESTORE_CONTACTS:
                        case Constants.RESTORE_CALENDAR:
                        case Constants.RESTORE_SMS:
                        case Constants.RESTORE_CALL_LOGS:
                        case 107:
                        case 108:
                            Intent intent = new Intent(context, RestoreActivity.class);
                            intent.putExtra("opt", option);
                            intent.putExtra("fileName", fileName);
                            context.startActivity(intent);
                            break;
                        case Constants.VIEW_XML_BACKUP:
                        case Constants.VIEW_CALENDAR_BACKUP:
                            Intent viewIntent = new Intent(context, RetrieveLocalContentsActivity.class);
                            viewIntent.putExtra("opt", option);
                            viewIntent.putExtra("filePath", files.get(position).getAbsolutePath());
                            context.startActivity(viewIntent);
                            break;
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Loads a drawable resource into the row icon, skipping the load while the activity is
     * finishing and printing any exception instead of letting it reach onBindViewHolder.
     */
    private void setGlideStaticImage(ViewHolder holder, int drawable) {
        try {
            if (!context.isFinishing()) {
                Glide.with(context).load(drawable).into(holder.fileIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView fileIcon;
        TextView fileDate;
        TextView fileName;
        TextView fileSize;


        /**
         * Looks up the four row views by id in custom_deleted_files_list_row; an id missing from
         * that layout leaves its field null.
         */
        public ViewHolder(View v) {
            super(v);
            fileIcon = v.findViewById(R.id.fileIcon);
            fileDate = v.findViewById(R.id.dateTextView);
            fileSize = v.findViewById(R.id.sizeTextview);

            fileName = v.findViewById(R.id.fileNameTv);
        }
    }
}
