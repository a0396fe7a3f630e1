/*
 * SetPin takes a new PIN from the same lock_grid keypad that NumLock uses and shows it in
 * lock_pin. On "OK" it stores the PIN under "epass", sets RESULT_OK and finishes.
 */
package org.eazegraph.showcase.fragments;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvotro.locker.lock.NumLockTest.press;

@RunWith(RobolectricTestRunner.class)
public class SetPinTest {

    @Test
    public void newPinIsStoredAsEpass() {
        SetPin setPin = Robolectric.buildActivity(SetPin.class).setup().get();
        shadowOf(getMainLooper()).idle();
        press(setPin, "4", "3", "2", "1");
        // Unlike NumLock, the entered digits are shown as typed, not masked.
        assertEquals("4321", ((TextView) setPin.findViewById(R.id.lock_pin)).getText().toString());
        press(setPin, "OK");
        assertEquals("4321", PreferenceManager.getDefaultSharedPreferences(setPin).getString("epass", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(setPin).getResultCode());
        assertTrue(setPin.isFinishing());
    }
}
