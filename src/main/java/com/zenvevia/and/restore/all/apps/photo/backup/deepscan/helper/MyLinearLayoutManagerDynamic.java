/*
 * Passes all three constructor arguments straight to LinearLayoutManager and adds no behaviour of
 * its own, so items are laid out exactly as its parent lays them.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The found-files list's layout manager.
 */
public class MyLinearLayoutManagerDynamic extends LinearLayoutManager {

    public MyLinearLayoutManagerDynamic(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
