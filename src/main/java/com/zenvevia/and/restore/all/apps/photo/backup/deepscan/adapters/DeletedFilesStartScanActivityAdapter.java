/*
 * Lists recovered files in a RecyclerView and keeps its list and selection in static fields, so
 * every instance shares them. The constructor points both lists at
 * FilesDeepScanNewActivity.filesToShow. filterResults(type) narrows both lists by file ending, and
 * getFilter() narrows only the shown list by name text, reading from the second list. Each row
 * shows the name part after "::", the size in KiB, the last-modified date and a thumbnail. A long
 * press turns on selection mode, after which taps toggle files in selectedFiles. Outside selection
 * mode, a tap stores the file in fileClicked and opens the activity's sheet.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.adapters;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FilesDeepScanNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class DeletedFilesStartScanActivityAdapter extends RecyclerView.Adapter<DeletedFilesStartScanActivityAdapter.ViewHolder> implements Filterable {

    private static final String TAG = "DeletedFilesStartScanAc";
    /**
     * Checkbox marks follow membership in this list, and contains() matches by File.equals, which
     * compares pathnames. It is static, so the selection survives until clearSelectedFiles() is
     * called.
     */
    public static ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * The list currently on screen; every position passed to bind and to the listeners indexes
     * into it.
     */
    public static ArrayList<File> allFiles;
    /**
     * The base list that text filtering searches; publishResults never replaces it.
     */
    public static ArrayList<File> allFilesNew;
    private Activity ctx;
    /**
     * Selection mode flag, set by the first long press; while true, every bound row shows the
     * checkbox column.
     */
    public static boolean showCheck = false;
    /**
     * The last file tapped outside selection mode, stored before the activity's sheet is shown.
     */
    public static File fileClicked;

    public DeletedFilesStartScanActivityAdapter(Activity context) {
        super();
        // Both fields start as the same list, so an empty filter query gives back exactly what was
        // shown.
        allFiles = FilesDeepScanNewActivity.filesToShow;
        allFilesNew = FilesDeepScanNewActivity.filesToShow;

        ctx = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.custom_deleted_files_list_row_rb, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,final int position) {
        // Binding a row in selection mode also hides the activity's sheet. Otherwise the whole
        // checkbox column collapses, so recycled rows lose any old mark.
        if (showCheck) {
            holder.cBoxHolder.setVisibility(View.VISIBLE);
            FilesDeepScanNewActivity.hideSheet();
        }else {
            holder.cBox.setVisibility(View.INVISIBLE);
            holder.cBoxHolder.setVisibility(View.GONE);
        }

        // The mark is set from selectedFiles on every bind, because recycled views still carry the
        // previous row's state.
        if (selectedFiles.contains(allFiles.get(position))) {
            holder.cBox.setVisibility(View.VISIBLE);
        } else {
            holder.cBox.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only enters selection mode. It selects the pressed file and redraws
                // every row so all checkbox columns appear; it is consumed so that the release does
                // not also click and unselect the file.
                if (!showCheck) {
                    showCheck = true;
                    selectedFiles.add(allFiles.get(position));
                    notifyDataSetChanged();
                    return true;

                }
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showCheck) {
                    // The checkbox visibility stands in for the selection state; the bind above
                    // has synced it with selectedFiles.
                    if (holder.cBox.getVisibility() == View.INVISIBLE) {
                        holder.cBox.setVisibility(View.VISIBLE);
                        selectedFiles.add(allFiles.get(position));
                    } else {
                        selectedFiles.remove(allFiles.get(position));
                        holder.cBox.setVisibility(View.INVISIBLE);
                    }
                } else {
                    fileClicked = allFiles.get(position);
                    FilesDeepScanNewActivity.showSheet();
                }
            }
        });
        // The visible name is the part after "::" in the restored name, so "x::photo.jpg" shows
        // "photo.jpg". Without "::", index 1 is out of bounds and the catch shows the absolute
        // path instead.
        String originalName = MyCustomUtils.replaceWithOriginalExtensions(allFiles.get(position).getName());

        try {
            String[] splittedName = originalName.split("::");
            holder.tvName.setText(splittedName[1]);
        }catch (Exception e){
            e.printStackTrace();
            holder.tvName.setText(allFiles.get(position).getAbsolutePath());
        }

        // Integer division truncates, so 1536 bytes shows as "1 Kbs" and anything under 1024 bytes
        // shows as "0 Kbs".
        holder.tvSize.setText(getFileSizeinKbs(allFiles.get(position))+" Kbs");

        // The file's last-modified time is what is labelled as the deletion date.
        holder.tvTime.setText("Deleted: "+getDeletedDate(allFiles.get(position)));
        try {
            // Loading is skipped for a finishing activity, and the catch only logs a failed load,
            // so the row keeps its previous image.
            if (!ctx.isFinishing()) {
                Glide.with(ctx).load(new File(allFiles.get(position).getAbsolutePath()))
                        .placeholder(R.drawable.ic_file).into(holder.imageIcon);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: "+e.getMessage() );
        }


    }

    @Override
    public int getItemCount() {
        return allFiles.size();

    }

   public static void clearSelectedFiles() {
        if (selectedFiles.size() > 0)
            selectedFiles.clear();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                ArrayList<File> tempList = new ArrayList<>();
                // If the shown list is null, it is rebuilt as a copy of the base list, so the
                // later assignment in publishResults has something to replace.
                if (allFiles == null) {
                    allFiles = new ArrayList<>(allFilesNew);
                }

                //constraint is the text to filter the file names against
                if (constraint == null || constraint.length() == 0) {
                    //no filter text, pass the complete list of files
                    filterResults.count = allFilesNew.size();
                    filterResults.values = allFilesNew;
                } else {
                    //we had filter text
                    String filterPattern = constraint.toString().toLowerCase();
                    // Matching is case-insensitive on the part after "::", or on the whole name
                    // when it has no "::".
                    for (int i = 0; i < allFilesNew.size(); i++) {

                        String originalName = MyCustomUtils.replaceWithOriginalExtensions(allFilesNew.get(i).getName());
                        String[] splittedName = originalName.split("::");
                        // Index 1 is used only when "::" is present, so names without it match on
                        // the whole string; this differs from bind, which falls back to the path.
                        // For example, "a::Song.MP3" matches the query "song".
                        if (splittedName[splittedName.length > 1 ? 1 : 0].toLowerCase().contains(filterPattern)) {
                            tempList.add(allFilesNew.get(i));
                        }
                    }
                    //finally we save the List filtered to the FilterResults object
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {

                //we pass the data filtered to our main Array
                //notifyDataSetChanged will refresh/redraw the list with the new list
                try {
                    // Only the shown list changes, so each new query starts again from the full
                    // base list. A bad cast is caught and logged, and the old list stays.
                    allFiles = (ArrayList<File>) results.values;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * Whole kibibytes, rounded down.
     */
    public long getFileSizeinKbs(File item){
        return item.length() / 1024;
    }

    private String getDeletedDate(File file) {
        // Formats the day, the short month name and the four-digit year, using the device locale.
        return DateFormat.format("dd-MMM-yyyy", file.lastModified()).toString();
    }

    /**
     * Picks files by the ending of their original name in lower case, with no dot, so "mp3" also
     * matches "xmp3". An unknown type gives an empty list. No adapter is notified, so callers must
     * refresh the list themselves.
     */
    public static void filterResults(String type) {

        ArrayList<File> resultsList = new ArrayList<>();
        // Reads filesToShow directly, so any earlier text filter or type filter is ignored.
        for (File f : FilesDeepScanNewActivity.filesToShow) {
            String name = MyCustomUtils.replaceWithOriginalExtensions(f.getName()).toLowerCase();
            // A type outside these six cases matches nothing. The switch also throws
            // NullPointerException for a null type.
            switch (type) {
                case "apps":
                    if (name.endsWith("apk")) {
                        resultsList.add(f);
                    }

                    break;
                case "audio":

                    if (name.endsWith("mp3") || name.endsWith("wav")) {
                        resultsList.add(f);
                    }
                    break;
                case "video":
                    if (name.endsWith("wmv") || name.endsWith("mp4")) {
                        resultsList.add(f);
                    }
                    break;
                case "document":
                    // "docx" and "pptx" are not caught by the "doc" and "ppt" checks, since those
                    // test only the last three characters.
                    if (name.endsWith("doc") || name.endsWith("pdf") ||
                            name.endsWith("ppt")|| name.endsWith("docx")|| name.endsWith("pptx")) {
                        resultsList.add(f);
                    }
                    break;
                case "image":
                    if (name.endsWith("png") || name.endsWith("jpg") ||
                            name.endsWith("jpeg")){
                        resultsList.add(f);
                    }

                    break;
                case "all":
                    resultsList.add(f);

                    break;
            }
        }
        // Both lists now point at the same result, so a text query afterwards searches only the
        // chosen type.
        allFiles = resultsList;
        allFilesNew = resultsList;

    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageIcon;
        TextView tvName;
        TextView tvSize;
        TextView tvTime;
        ImageView cBox;
        LinearLayout cBoxHolder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.deleteFileIcon);
            tvName = itemView.findViewById(R.id.deletedFileName);
            tvSize = itemView.findViewById(R.id.textViewSize);
            tvTime = itemView.findViewById(R.id.textViewTime);
            cBox = itemView.findViewById(R.id.checkBox);
            cBoxHolder = itemView.findViewById(R.id.check_box_holder);
        }
    }
}
