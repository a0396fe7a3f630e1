/*
 * Fills the activity's activity_main_version text view with the v_dot string followed by
 * app_version; that view must already be in the content view.
 */
package com.talretor.onyxlibrary.util;

import android.app.Activity;
import android.widget.TextView;

import com.talretor.android.verifylibrary.R;

/**
 * The Activity Information Utility.
 */
public class SetVdot {
    public static void setVdot(Activity activity) {
        TextView version = (TextView) activity.findViewById(R.id.activity_main_version);
        // Joined with no separator in between.
        version.setText(activity.getResources().getString(R.string.v_dot)
                + activity.getResources().getString(R.string.app_version));
    }
}
