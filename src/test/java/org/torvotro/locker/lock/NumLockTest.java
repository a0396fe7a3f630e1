/*
 * NumLock checks a typed PIN against "epass" using a keypad of labelled buttons in lock_grid. It
 * masks each digit in lock_pin and treats "<" as delete. A right PIN finishes with RESULT_OK. A
 * wrong PIN shows "Wrong PIN" and finishes with RESULT_CANCELED only when the lock type in
 * "second_preference" is set; otherwise the activity stays. The press helper is shared with
 * SetPinTest.
 */
package org.torvotro.locker.lock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumLockTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * For each label in order, clicks every button in the grid whose text matches exactly. A label
     * with no matching button is skipped silently, and every child of lock_grid is assumed to be a
     * Button.
     */
    public static void press(Activity activity, String... keys) {
        ViewGroup grid = activity.findViewById(R.id.lock_grid);
        for (String key : keys) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Button button = (Button) grid.getChildAt(i);
                if (button.getText().toString().equals(key)) button.performClick();
            }
        }
    }

    /**
     * Stores the PIN "1234" before the activity is built, then idles the main looper so that setup
     * work posted to it has run.
     */
    private NumLock start() {
        prefs.edit().putString("epass", "1234").commit();
        NumLock numLock = Robolectric.buildActivity(NumLock.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return numLock;
    }

    @Test
    public void rightPinReturnsOk() {
        NumLock numLock = start();
        press(numLock, "1", "2", "3", "5", "<");
        // "1", "2", "3", "5" followed by "<" deletes the 5 and leaves three masked digits;
        // pressing "4" next makes 1234.
        assertEquals("\u25CF\u25CF\u25CF", ((TextView) numLock.findViewById(R.id.lock_pin)).getText().toString());
        press(numLock, "4", "OK");
        assertTrue(numLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(numLock).getResultCode());
    }

    @Test
    public void wrongPinStaysWhileTheSecondPreferenceIsNotSet() {
        // Second preference is the fingerprint, which is not enrolled.
        prefs.edit().putString("first_preference", "2").putString("second_preference", "0").commit();
        NumLock numLock = start();
        press(numLock, "9", "9", "OK");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(numLock.isFinishing());
    }

    @Test
    public void wrongPinFallsBackToASetSecondPreference() {
        // The pattern from "0125" makes the pattern lock set, so the second preference "1" can
        // take over.
        PatternLockUtils.setPattern(PatternUtils.stringToPattern("0125"), RuntimeEnvironment.getApplication());
        prefs.edit().putString("first_preference", "2").putString("second_preference", "1").commit();
        NumLock numLock = start();
        press(numLock, "9", "OK");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(numLock.isFinishing());
        // The wrong PIN ends as RESULT_CANCELED even though the activity finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(numLock).getResultCode());
    }
}
