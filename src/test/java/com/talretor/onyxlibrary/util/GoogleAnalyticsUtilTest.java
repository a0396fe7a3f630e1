/*
 * Checks that sendScreenView makes no tracker calls when Google Play Services is absent, as under
 * Robolectric. The recording tracker appends each screen name and each hit's "&t" value to one
 * string, so any call at all would leave it non-empty.
 */
package com.talretor.onyxlibrary.util;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsUtilTest {

    private static class RecordingTracker extends Tracker {
        String calls = "";

        @Override
        public void setScreenName(String screenName) {
            calls += screenName + " ";
        }

        @Override
        public void send(Map<String, String> hit) {
            calls += hit.get("&t");
        }
    }

    @Test
    public void sendsNothingWithoutPlayServices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingTracker tracker = new RecordingTracker();
        GoogleAnalyticsUtil.sendScreenView(activity, tracker, "Settings", 7);
        // Empty means neither override ran.
        assertEquals("", tracker.calls);
    }
}
