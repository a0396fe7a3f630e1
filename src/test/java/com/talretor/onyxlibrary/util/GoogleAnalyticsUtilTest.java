package com.talretor.onyxlibrary.util;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
    public void sendsNothingWithoutPlayServicesAndTheScreenViewWithThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingTracker tracker = new RecordingTracker();
        GoogleAnalyticsUtil.sendScreenView(activity, tracker, "Settings", 7);
        assertEquals("", tracker.calls);

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        GoogleAnalyticsUtil.sendScreenView(activity, tracker, "Settings", 7);
        assertEquals("Settings screenview", tracker.calls);
    }
}
