/*
 * Lists DownlaodedAppModes entries, each row showing the stored name and icon. Tapping a row tries
 * to start the app's launch activity by package name, then shows a toast with the entry's path
 * whether or not the launch worked. The applications list drives both the rows and the item count.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.models.DownlaodedAppModes;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DownloadedAppListAdapter extends RecyclerView.Adapter<DownloadedAppListAdapter.ViewHolder> {

    /**
     * Held as passed in, not copied; read on every bind and for the item count.
     */
    ArrayList<DownlaodedAppModes> applications;
    ArrayList<ApplicationInfo> applicationInfos;
    Activity context;
    PackageManager packageManager;

    public DownloadedAppListAdapter(Activity context, ArrayList<DownlaodedAppModes> applications, ArrayList<ApplicationInfo> applicationInfos) {
        this.context = context;
        this.applications = applications;
        this.applicationInfos = applicationInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_downloaded_applist_row, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Returns "Unknown" for a null ApplicationInfo; otherwise it returns the PackageManager label
     * cast to String.
     */
    public String getAppLabel(Context context, ApplicationInfo applicationInfo) {
        final PackageManager packageManager = context.getPackageManager();
        String appName = "Unknown";
        if (applicationInfo != null)
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final String appName = applications.get(position).getAppName();
        viewHolder.appName.setText(appName);
        // The icon load is skipped while the activity is finishing, so no Glide request starts for
        // a closing screen.
        if (!context.isFinishing()) {
            Glide.with(context).load(applications.get(position).getIcon()).into(viewHolder.appIcon);
        }
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    //Open an application from package name
                    Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(applications.get(position).getAppPackageName());
                    if (mIntent != null) {
                        context.startActivity(mIntent);
                    } else {
                        // Turns a null intent into NameNotFoundException so the missing-launcher
                        // case ends in the catch below, which only prints the stack trace.
                        throw new PackageManager.NameNotFoundException();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs after the try block in every case, so the path toast appears even when no
                // app was started.
                Toast.makeText(context, "Path: " + applications.get(position).getPath(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout mainLayout;
        ImageView appIcon;
        TextView appName;

        public ViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(R.id.mainLayout);
            appIcon = v.findViewById(R.id.AppImage);
            appName = v.findViewById(R.id.AppPackageName);
        }
    }


}
