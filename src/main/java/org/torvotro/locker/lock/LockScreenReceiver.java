/*
 * Runs when the screen turns off or the device finishes booting, and makes every app need
 * verifying again. It empties each "store_pack_" entry, which OpenActivity writes after a
 * successful unlock. If a device-wide lock is configured, it picks one lock type from the
 * "screenlock" preference. It passes that type to OpenActivity through the
 * "lock_pref_clearenroll_area" and "lastpack" preferences plus the "lock_pname" extra, then
 * launches it.
 */
package org.torvotro.locker.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.List;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

public class LockScreenReceiver extends BroadcastReceiver{
    static File mEnrolledFile=null;
    /**
     * Holds the receiving context so fingerprintExists can resolve the app's files directory;
     * onReceive assigns it before that method can run.
     */
    Context con=null;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        con=context;
        if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED) ) {

            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Emptying "store_pack_<package>" for every installed app revokes any unlock granted
            // since the last screen-off, so OpenActivity treats each app as not yet verified.
            for (ApplicationInfo packageInfo : packages) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("store_pack_"+packageInfo.packageName,"");
                editor.commit();
                Log.e("clearling ","on screenlock :"+ pm.getLaunchIntentForPackage (packageInfo.packageName));
            }

            String lockType = "null";


            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String screenLock = pref.getString("screenlock", "no");
            String storedPin = pref.getString("epass", "");

            // Priority is pattern, then PIN, then fingerprint, and each needs both its credential
            // to exist and its word in "screenlock". For example, "pin,finger" with a stored PIN
            // yields "2"; with no PIN and an enrolled fingerprint it yields "0".
            if((PatternLockUtils.hasPattern(context))&(screenLock.contains("pattern"))){
                lockType="1";
            }
            else {
                if ((!storedPin.contentEquals(""))&(screenLock.contains("pin"))) {
                    lockType = "2";
                }
                else {
                    if ((fingerprintExists())&(screenLock.contains("finger"))) {
                        lockType = "0";
                    }
                }
            }
            // "null" means nothing matched, so no lock screen is launched.
            if(!lockType.contains("null")) {

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lock_pref_clearenroll_area", lockType);
                editor.putString("lastpack", "clearenroll_area");
                editor.commit();


                Intent i = new Intent(context, OpenActivity.class);
                i.putExtra("lock_pname", "clearenroll_area");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    /**
     * Enrollment is judged only by whether the enrolled template file exists in the app's private
     * files directory.
     */
    private boolean fingerprintExists() {
        mEnrolledFile = con.getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists();
    }
}
