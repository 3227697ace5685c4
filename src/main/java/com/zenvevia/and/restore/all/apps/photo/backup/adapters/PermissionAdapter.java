/*
 * Shows a list of PermissionsModel entries, binding each entry's permission text and description
 * into the two TextViews of an item_view_list row.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.models.PermissionsModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.MainViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so later changes to it show once the adapter is
     * notified.
     */
    List<PermissionsModel> data;
    Context context;

    public PermissionAdapter(ArrayList<PermissionsModel> dataSet, Context mContext) {
        data = dataSet;
        context = mContext;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_list, parent, false);

        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int listPosition) {
        // Each bind reads the model at the given position and sets both texts; no other state is
        // kept per row.
        PermissionsModel model = data.get(listPosition);
        holder.tvPerm.setText(model.permission);
        holder.tvDesc.setText(model.permissionDescription);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Static, since it needs nothing from the adapter instance; it keeps the two TextViews found
     * once per inflated row.
     */
    static class MainViewHolder extends RecyclerView.ViewHolder {
        TextView tvPerm, tvDesc;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.tvPerm = itemView.findViewById(R.id.tv_permission);
            this.tvDesc = itemView.findViewById(R.id.tv_permission_desc);
        }
    }

}
