/*
 * Sends system broadcasts to the app with lock preferences preset and checks which activity the
 * receiver starts. On screen-on it starts OpenActivity for the chosen lock. On boot with no lock
 * chosen it starts OpenService, which sends the user to accessibility settings, until
 * WindowChangeDetectingService is listed as enabled. send() always stores a PIN first, then
 * returns the first activity the broadcast started, or null.
 */
package com.garrivan.lockscreen.utils;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvotro.locker.lock.OpenActivity;
import org.torvotro.locker.lock.OpenService;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvotro.locker.lock.WindowChangeDetectingServiceTest.connect;

@RunWith(RobolectricTestRunner.class)
public class LockscreenIntentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private Intent send(String action, String screenlock, String enable) {
        prefs.edit().putString("epass", "1234").putString("screenlock", screenlock)
                .putString("screenlockenable", enable).commit();
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the paused main looper, so idle() runs the receiver before
        // the started intent is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOnShowsTheChosenLock() {
        PatternLockUtils.setPattern(PatternUtils.stringToPattern("0125"), app);
        connect();
        Intent lock = send(Intent.ACTION_SCREEN_ON, "pin2", "yes");
        assertEquals(OpenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("clearenroll_area2", lock.getStringExtra("lock_pname"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With screenlock "pin2" the receiver stores "2" under a key built from the lock_pname
        // value it sends, and marks the screen lock as started.
        assertEquals("2", prefs.getString("lock_pref_clearenroll_area2", ""));
        assertEquals("yes", prefs.getString("screenlock_started", ""));
    }

    @Test
    public void bootWithNoLockChosenOpensAccessibilitySettingsWhileTheServiceIsOff() {
        Intent open = send(Intent.ACTION_BOOT_COMPLETED, "no", "no");
        assertEquals(OpenService.class.getName(), open.getComponent().getClassName());
        // Builds OpenService from the very intent the receiver sent.
        OpenService service = Robolectric.buildActivity(OpenService.class, open).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(service).getNextStartedActivity().getAction());
        assertTrue(service.isFinishing());

        // Once accessibility is on and this service is listed, the same boot broadcast starts
        // nothing.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService");
        assertNull(send(Intent.ACTION_BOOT_COMPLETED, "no", "no"));
    }
}
