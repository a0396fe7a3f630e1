/*
 * The accessibility service watches window-state changes and, when a locked package comes to the
 * front, starts OpenActivity for it in a new task. It skips this when the package is already
 * unlocked or its chosen lock is not set. Locked packages are read from the "locked_apps" set and
 * unlocks from "store_pack_<package>", which a screen-off broadcast clears. LockScreenReceiverTest
 * also uses the static helpers connect and install and the shared PKG.
 */
package org.torvotro.locker.lock;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvotro.locker.appselect.AppAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowChangeDetectingServiceTest {

    /**
     * Shared with LockScreenReceiverTest, which imports it.
     */
    static final String PKG = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts and connects the service, as the system does once the user turns it on. */
    public static WindowChangeDetectingService connect() {
        WindowChangeDetectingService service = Robolectric.setupService(WindowChangeDetectingService.class);
        service.onServiceConnected();
        return service;
    }

    /**
     * Registers a package in the shadow package manager so that code looking it up finds it
     * installed.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Delivers the event straight to the service, as the system would when that package's window
     * comes to the front.
     */
    private static void bringToFront(WindowChangeDetectingService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /** Chooses the PIN lock for PKG and stores a PIN, so that its lock is set. */
    private void pinLock() {
        prefs.edit().putString("lock_pref_" + PKG, "2").putString("epass", "1234").commit();
    }

    @Test
    public void lockedAppInFrontShowsItsLock() {
        pinLock();
        AppAdapter adapter = new AppAdapter(app);
        // Marks PKG locked through the adapter and saves it, instead of writing "locked_apps"
        // directly as the other tests do.
        adapter.setLocked(true, PKG);
        adapter.save();
        bringToFront(connect(), PKG);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(PKG, lock.getStringExtra("lock_pname"));
        // The start comes from a service, not an activity, so the new-task flag is needed.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The service records in lastpack the package it showed the lock for.
        assertEquals(PKG, prefs.getString("lastpack", ""));
    }

    @Test
    public void unlockedAppStaysOpenUntilTheScreenGoesOff() {
        install(PKG);
        // PKG is locked but already unlocked, so neither PKG nor an unlisted package starts a lock
        // screen.
        prefs.edit().putStringSet("locked_apps", java.util.Collections.singleton(PKG))
                .putString("store_pack_" + PKG, PKG).commit();
        pinLock();
        WindowChangeDetectingService service = connect();
        bringToFront(service, PKG);
        bringToFront(service, "com.example.notlocked");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Screen-off empties store_pack_ for PKG, so the next time PKG comes to the front it is
        // locked again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        bringToFront(service, PKG);
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getStringExtra("lock_pname"));
    }

    @Test
    public void lockedAppWhoseLockIsNotSetStartsNothing() {
        prefs.edit().putStringSet("locked_apps", java.util.Collections.singleton(PKG)).commit();
        WindowChangeDetectingService service = connect();
        // No fingerprint enrolled, no pattern, no PIN: each choice, and the default "1", lets it through.
        for (String lock : new String[]{"0", "1", "2", null}) {
            // putString with null removes the key, so the last round reads the default type.
            prefs.edit().putString("lock_pref_" + PKG, lock).commit();
            bringToFront(service, PKG);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
