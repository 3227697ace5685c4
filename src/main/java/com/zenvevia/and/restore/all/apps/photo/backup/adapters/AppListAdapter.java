/*
 * Shows installed applications in a RecyclerView, one row per ApplicationInfo with its label and
 * icon. Tapping a row stores the label in MainActivity.appName and hands the ApplicationInfo to
 * the hosting AppListActivity's extractApk, so the adapter must be created with an AppListActivity
 * or the cast fails. Icons come from getIconFromPackageName and are loaded through Glide.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.AppListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Held as passed in, not copied; the item count and every bind read it directly.
     */
    List<ApplicationInfo> applicationInfo;
    Activity context;


    public AppListAdapter(Activity context, List<ApplicationInfo> applicationInfo) {
        this.context = context;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_applist_row, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Asks the PackageManager for the label; a null ApplicationInfo yields "Unknown".
     */
    public String getAppLabel(Context context, ApplicationInfo applicationInfo) {
        final PackageManager packageManager = context.getPackageManager();
        String appName = "Unknown";
        if (applicationInfo != null)
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        return appName;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.appName.setText(getAppLabel(context, applicationInfo.get(position)));
        // Skips the icon load while the activity is finishing, so Glide doesn't start a request
        // for a screen that is going away.
        if (!context.isFinishing()) {
            Glide.with(context).asDrawable().load(getIconFromPackageName(applicationInfo.get(position).packageName, context)).into(viewHolder.appIcon);
        }
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the static appName is set before
                // extractApk is called, so it is already in place when extraction starts.
                MainActivity.appName = getAppLabel(context, applicationInfo.get(position));
                ((AppListActivity) context).extractApk(applicationInfo.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return applicationInfo.size();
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

    /**
     * Tries the package's own resources at extra-high, high and TV density, in that order, and
     * returns the first icon found. On older platforms, or after any failure there, it falls back
     * to the icon from getApplicationInfo, and returns null only when the package manager can't
     * find the package name.
     */
    public static Drawable getIconFromPackageName(String packageName, Context context) {
        PackageManager manager = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                // CONTEXT_IGNORE_SECURITY lets this context reach another package's resources so
                // the icon can be read from them.
                Context con = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                final int[] possibledensities = {DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
                Resources res = con.getResources();
                // try the higher densities first, fall back to the default icon below
                for (int density : possibledensities) {
                    try {
                        Drawable drawico = res.getDrawableForDensity(info.applicationInfo.icon, density);
                        if (drawico != null)
                            return drawico;
                    } catch (Resources.NotFoundException e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when no density gave an icon, the platform is older, or the first path threw.
        ApplicationInfo info;
        try {
            info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
        return info.loadIcon(manager);
    }


}
