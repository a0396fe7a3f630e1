/*
 * Each window-state event is checked against three preference readings: the saved locked set, the
 * app's lock type together with whether that lock exists, and its store_pack_ flag. Only when all
 * three allow it is the package recorded under lastpack and the lock screen started in a new task.
 * The receivers live as long as the service connection.
 */
package org.torvotro.locker.lock;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.garrivan.lockscreen.utils.LockscreenIntentReceiver;
import com.talretor.onyx.verify.OnyxCaptureActivity;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.torvotro.locker.appselect.AppAdapter;

import java.util.Collections;
import java.util.Set;

/**
 * Shows the lock (OpenActivity) when an app that the app list saved as locked comes to the front
 * with its chosen lock set, and was not unlocked since the last screen-off. It also registers the
 * screen-off and screen-on receivers, which the system does not deliver to receivers declared in
 * the manifest.
 */
public class WindowChangeDetectingService extends AccessibilityService {

    private LockScreenReceiver mScreenOffReceiver;
    private LockscreenIntentReceiver mScreenOnReceiver;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The null check keeps a second onServiceConnected from registering both receivers twice.
        if (mScreenOffReceiver == null) {
            mScreenOffReceiver = new LockScreenReceiver();
            registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            mScreenOnReceiver = new LockscreenIntentReceiver();
            registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String pname = event.getPackageName().toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read on every event, so a save in the app list takes effect without restarting the
        // service; no saved set means nothing is locked.
        Set<String> lockedApps = prefs.getStringSet(AppAdapter.PREF_LOCKED_APPS, Collections.<String>emptySet());
        // The app's chosen lock, read as OpenActivity does: OpenActivity lets the app through when
        // that lock isn't set, so starting it would only repeat on every window change.
        String lock = prefs.getString("lock_pref_" + pname, "1");
        // The first digit found decides: a value with "0" needs the enrolled file, "1" a stored
        // pattern, "2" a non-empty epass, and any other value leaves the app open. An app with no
        // choice defaults to "1".
        boolean lockSet = lock.contains("0") ? getFileStreamPath(OnyxCaptureActivity.ENROLLED_METRIC_FILE).exists()
                : lock.contains("1") ? PatternLockUtils.hasPattern(this)
                : lock.contains("2") && !prefs.getString("epass", "").contentEquals("");
        // store_pack_ is set when the app is unlocked and cleared again on screen-off.
        if (lockSet && lockedApps.contains(pname) && prefs.getString("store_pack_" + pname, "").contentEquals("")) {
            Log.e("window change", "locking " + pname);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastpack", pname);
            editor.commit();
            Intent intent = new Intent(this, OpenActivity.class);
            intent.putExtra("lock_pname", pname);
            // A service has no task of its own, so starting an activity from it requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Both were registered together, so this one check covers unregistering both.
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            unregisterReceiver(mScreenOnReceiver);
        }
        super.onDestroy();
    }
}
