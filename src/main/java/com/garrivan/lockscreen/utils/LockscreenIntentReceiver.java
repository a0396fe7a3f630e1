/*
 * Reacts to screen-on and boot broadcasts by choosing a lock type from default shared preferences
 * and starting OpenActivity with the fixed apack key. The preferences are the shared state.
 * "screenlock_started" is reset to "no" on every run and set to "yes" only when the lock is
 * launched. When a pattern, epass or enrolled file exists but none is enabled for the screen lock,
 * and the accessibility service is not on, OpenService is started instead. fingerprintExists reads
 * the con field, so it works only after onReceive has assigned it.
 */
package com.garrivan.lockscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.torvotro.locker.lock.OpenActivity;
import org.torvotro.locker.lock.OpenService;

public class LockscreenIntentReceiver extends BroadcastReceiver {
    /**
     * Static and overwritten by each fingerprintExists call, so it holds the last path checked.
     */
    static   File           mEnrolledFile       = null;
    /**
     * Assigned on every broadcast; fingerprintExists depends on it.
     */
    Context con=null;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        con=context;

        // Every other action is ignored.
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            start_lockscreen(context);
        }

    }

    private void start_lockscreen(Context context) {
        Log.e("Got Inside","LockScreen Function");
        String apack="clearenroll_area2";
        String lock_type="null";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Matched with contains, so a value such as "12" satisfies both the "1" and "2" tests; the
        // order of the if-chain then picks pattern.
        String screen_lock_en=pref.getString("screenlock", "no");
        pref.getString("lspack", "");
        String screen_lock_status=pref.getString("screenlockenable", "no");
        String epass=pref.getString("epass","");

        SharedPreferences.Editor editor = pref.edit();
        // Reset first so the flag reads "no" unless this run ends up launching the lock.
        editor.putString("screenlock_started", "no");
        editor.commit();


        // Priority is pattern, then epass, then fingerprint, and each needs screenlockenable to
        // contain "yes". For example, screenlock "20", an epass and an enrolled file give "2".
        if((PatternLockUtils.hasPattern(context) & screen_lock_en.contains("1") & screen_lock_status.contains("yes"))){
            lock_type="1";
        }
        else if((!epass.contentEquals("") & screen_lock_en.contains("2") & screen_lock_status.contains("yes"))){
            lock_type="2";
        }
        else if((fingerprintExists() & screen_lock_en.contains("0") & screen_lock_status.contains("yes"))){
            lock_type="0";
        }
        else if((PatternLockUtils.hasPattern(context) || !epass.contentEquals("") || fingerprintExists())){
            if(!isAccessibilitySettingsOn(context))
            {
                Intent mIntent = new Intent(context, OpenService.class);
                // NEW_TASK is required because a receiver's context is not an Activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        }
        if(!lock_type.contains("null")){
            // commit writes synchronously, so OpenActivity sees the chosen type, lastpack, lspack
            // and started flag as soon as it runs.
            editor.putString("lock_pref_"+apack, lock_type);
            editor.putString("lastpack",apack);
            editor.putString("lspack",apack);
            editor.putString("screenlock_started", "yes");
            editor.commit();
            Intent mIntent = new Intent(context, OpenActivity.class);
            mIntent.putExtra("lock_pname",apack);
            // Together with NEW_TASK, CLEAR_TASK clears any existing task before OpenActivity
            // starts at its root.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }


    private boolean fingerprintExists()
    {
        // The file sits in the app's private files directory, and its mere existence counts as an
        // enrollment.
        mEnrolledFile = con.getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists();
    }

    /**
     * Reports true only when global accessibility equals 1 and the colon-separated list of enabled
     * services contains the service string, compared case-insensitively.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = "com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService";
        boolean accessibilityFound = false;
        try {
            // If the setting is missing, the exception is caught and the value stays 0, which is
            // treated as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("aplock", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("aplock",
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        // For example, "a/B:c/D" yields "a/B" and then "c/D".
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("aplock", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                TextUtils.SimpleStringSplitter splitter = mStringColonSplitter;
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessabilityService = splitter.next();

                    Log.v("aplock", "-------------- > accessabilityService :: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("aplock", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("aplock", "***ACCESSIBILIY IS DISABLED***");
        }

        return accessibilityFound;
    }


}
