package com.talretor.onyxlibrary.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * A utility class for google analytics information.
 */
public class GoogleAnalyticsUtil {

    /**
     * Sends a screen view event if Google Play services are available.
     */
    public static void sendScreenView(Activity parentActivity, Tracker tracker,
                                      String screenName, int googleAnalyticsPlayServiceRecoverRequestCode) {
        // Google Analytics send screen view event.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parentActivity);
        // Hits are sent only when Play services report SUCCESS; any other code goes to the
        // error-dialog path.
        if (resultCode == ConnectionResult.SUCCESS) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            tracker.enableAdvertisingIdCollection(true);
        } else {
            // The request code identifies the recovery flow's result when it returns to
            // parentActivity.
            GooglePlayServicesUtil.getErrorDialog(resultCode, parentActivity, googleAnalyticsPlayServiceRecoverRequestCode);
        }
    }
}
