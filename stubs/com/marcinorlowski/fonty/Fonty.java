package com.marcinorlowski.fonty;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Fonty library (not served by Maven Central): sets the default typeface on
 * every text view of the activity's content.
 */
public class Fonty {

    public static void setFonts(Activity activity) {
        apply(activity.getWindow().getDecorView());
    }

    private static void apply(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.DEFAULT);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }
}
