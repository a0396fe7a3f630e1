/*
 * A screen-off broadcast, handled while WindowChangeDetectingService is connected, clears the
 * stored unlocks. It then starts OpenActivity for the lock type named in the "screenlock"
 * preference, but only when that lock is set. The lock type is written under
 * lock_pref_clearenroll_area before the lock screen starts.
 */
package org.torvotro.locker.lock;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.torvotro.locker.lock.WindowChangeDetectingServiceTest.PKG;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Installs PKG, marks it unlocked, stores a PIN and then sends screen-off. The store_pack_
     * entry for PKG is emptied whichever lock is chosen.
     */
    private void screenOff(String screenlock) {
        WindowChangeDetectingServiceTest.install(PKG);
        prefs.edit().putString("store_pack_" + PKG, PKG).putString("epass", "1234")
                .putString("screenlock", screenlock).commit();
        // The service is connected before the broadcast goes out, so its handling is in place when
        // the broadcast arrives.
        WindowChangeDetectingServiceTest.connect();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals("", prefs.getString("store_pack_" + PKG, null));
    }

    @Test
    public void screenOffForgetsUnlocksAndShowsTheChosenLock() {
        screenOff("pin2");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("2", prefs.getString("lock_pref_clearenroll_area", ""));
        // The lock screen it starts asks for the PIN.
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class, lock).setup().get();
        // 5892 is the request code OpenActivity uses for the PIN screen.
        assertEquals(5892, shadowOf(open).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void chosenLockThatIsNotSetIsNotShown() {
        // Only a PIN is stored, so the chosen pattern lock is not set and no lock screen starts.
        screenOff("pattern1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
