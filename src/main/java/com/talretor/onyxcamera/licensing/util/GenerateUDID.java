/*
 * Prefers the system ANDROID_ID and falls back to a random UUID kept in the licence preferences,
 * so the fallback stays the same across calls.
 */
package com.talretor.onyxcamera.licensing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talretor.onyxcamera.licensing.License;

import java.util.UUID;

/**
 * Identifies this device to the licensing server.
 */
public class GenerateUDID {

    private static final String PREF_UDID = "pref_license_udid";

    /**
     * @return The device's ANDROID_ID; where the system has none, a random id made once and kept
     * in the license preferences.
     */
    public static synchronized String getID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = License.getLicensePrefs(context);
            id = prefs.getString(PREF_UDID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // The method is synchronized on the class, so two callers cannot each make a
                // different UUID; apply updates the in-memory preferences at once, so the next
                // call finds the stored id.
                prefs.edit().putString(PREF_UDID, id).apply();
            }
        }
        return id;
    }
}
