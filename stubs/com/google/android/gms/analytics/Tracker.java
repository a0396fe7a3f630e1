// Stand-in for Google Analytics' Tracker: keeps the screen name and logs hits; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "hit " + hit + " for screen " + mScreenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
