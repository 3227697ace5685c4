/*
 * Shows a fixed list of files with a name, a size in MB, the path and an icon, and opens
 * MyCustomUtils' recover dialog when a row is tapped. For deleted lists, the name is cut from the
 * restored name after its last "/"; other lists use File.getName(). Document and audio rows get a
 * padded fixed icon, and every other type loads the file itself through Glide. Any exception
 * during binding is printed, and the row is left partly filled.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class ShowFilesListAdapter extends RecyclerView.Adapter<ShowFilesListAdapter.ViewHolder> {

    private static final String TAG = "ShowFilesListAdapter";

    private Activity context;
    /**
     * Keeps the caller's list reference as given, so later changes to that list show after a
     * notify.
     */
    private ArrayList<File> allFiles = new ArrayList<>();
    private String fileType;
    private boolean isDeletedList;
    /**
     * Serves both as the fixed document icon and as the placeholder while a thumbnail loads.
     */
    private int placeHolderIcon;
    /**
     * Raw pixels, not dp, so the inset around fixed icons looks different on screens of different
     * density.
     */
    private static final int PADDING_PIXELS = 24;

    public ShowFilesListAdapter(Activity ctx,
                                ArrayList<File> rootList, String fileType, boolean isDeletedList) {
        this.context = ctx;
        allFiles = rootList;
        this.fileType = fileType;
        this.isDeletedList = isDeletedList;
        this.placeHolderIcon = R.drawable.ic_doc_file;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.custom_deleted_files_list_row1,
                        parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            if (isDeletedList) {
                String originalName = MyCustomUtils.replaceWithOriginalExtensions(allFiles.get(position).getName());
                Log.e("showingPath" + position, originalName);
                // The name runs from the last "/", so ".../DCIM/a.jpg" gives "/a.jpg", and the
                // line below drops the slash. Without a "/", substring(-1) throws, and the outer
                // catch leaves this row's text unbound.
                String name = originalName.substring(originalName.lastIndexOf("/"));
                holder.tvName.setText(name.substring(1));
                holder.tvSize.setText(new MyCustomUtils().getFileSizeinMB(allFiles.get(position)));
                holder.tvPath.setText(String.format("Path:%s", allFiles.get(position).getAbsolutePath()));
            } else {
                String name = allFiles.get(position).getName();
                holder.tvName.setText(name);
                holder.tvSize.setText(new MyCustomUtils().getFileSizeinMB(allFiles.get(position)));
                holder.tvPath.setText(String.format("Path:%s", allFiles.get(position).getAbsolutePath()));
            }
            // The type given to the constructor applies to every row.
            if (fileType.equals("document")) {
                holder.imgFile.setPadding(PADDING_PIXELS, PADDING_PIXELS, PADDING_PIXELS, PADDING_PIXELS);
                setGlideStaticImage(holder,placeHolderIcon);
            } else if (fileType.equals("audio")) {
                holder.imgFile.setPadding(PADDING_PIXELS, PADDING_PIXELS, PADDING_PIXELS, PADDING_PIXELS);
                setGlideStaticImage(holder,R.drawable.ic_audio_file);
            } else {
                try{
                    // Other types load the file itself, scaled to fit, with the placeholder shown
                    // until the load finishes.
                    if (!context.isFinishing()){
                        Glide.with(context).load(allFiles.get(position))
                                .apply(new RequestOptions().placeholder(placeHolderIcon).fitCenter())
                                .into(holder.imgFile);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            try {
                // The listener keeps the position from bind time. If the list shrinks before the
                // tap, the dialog lookup throws IndexOutOfBoundsException, which is caught and
                // printed.
                if (position < allFiles.size()) {
                    if (!context.isFinishing()) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    new MyCustomUtils().showRecoverDialog(
                                            context,
                                            allFiles.get(position),
                                            fileType,
                                            MyCustomUtils.getFileTypeIcon(
                                                    context,
                                                    allFiles.get(position),
                                                    true));
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static icons also go through Glide, so a new request on the same view replaces any earlier
     * thumbnail load still running for it.
     */
    private void setGlideStaticImage(ViewHolder holder,int drawable){
        try{
            if (!context.isFinishing()){
                Glide.with(context).load(drawable).into(holder.imgFile);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a missing list shows no rows instead of crashing.
        return allFiles != null ? allFiles.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFile;
        TextView tvName;
        TextView tvSize;
        TextView tvPath;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.fileIcon);
            tvPath = itemView.findViewById(R.id.pathTextview);
            tvSize = itemView.findViewById(R.id.sizeTextview);
            tvName = itemView.findViewById(R.id.fileNameTv);
        }
    }
}
