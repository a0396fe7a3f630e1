/*
 * OpenActivity is started with a package name in "lock_pname" and reads that package's lock type
 * from "lock_pref_<package>". It then starts the matching screen for a result: VerifyActivity,
 * ConfirmPatternActivity or NumLock. RESULT_OK records the package as unlocked in
 * "store_pack_<package>" and in "lastpack", then finishes. Any other result finishes and starts
 * OpenActivity again without unlocking. When the chosen lock is not set, it starts nothing and
 * lets the package through, updating only "lastpack".
 */
package org.torvotro.locker.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretor.onyx.verify.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.patternlock.sample.app.ConfirmPatternActivity;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    private static final String PKG = "com.example.mail";
    /** Lock type, the screen it asks, request code. */
    private static final Object[][] LOCKS = {
            {"0", VerifyActivity.class, 1337}, {"1", ConfirmPatternActivity.class, 19951208}, {"2", NumLock.class, 5892}};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Makes all three lock types set: a PIN, a pattern, and the file whose presence counts as an
     * enrolled fingerprint.
     */
    private void setAllLocks() throws Exception {
        prefs.edit().putString("epass", "1234").commit();
        PatternLockUtils.setPattern(PatternUtils.stringToPattern("0125"), app);
        app.getFileStreamPath("enrolled_enrollment_metric.bin").createNewFile();
    }

    private OpenActivity open(Object lock) {
        // Clears the unlock and lastpack entries left by the previous loop round, so each round
        // starts with a locked package.
        prefs.edit().putString("lock_pref_" + PKG, (String) lock).remove("store_pack_" + PKG).remove("lastpack").commit();
        return Robolectric.buildActivity(OpenActivity.class,
                new Intent(app, OpenActivity.class).putExtra("lock_pname", PKG)).setup().get();
    }

    @Test
    public void rightAnswerUnlocksThePackage() throws Exception {
        setAllLocks();
        for (Object[] lock : LOCKS) {
            OpenActivity open = open(lock[0]);
            ShadowActivity.IntentForResult asked = shadowOf(open).getNextStartedActivityForResult();
            assertEquals(((Class<?>) lock[1]).getName(), asked.intent.getComponent().getClassName());
            // Each lock type is asked for with its own request code from LOCKS.
            assertEquals(lock[2], asked.requestCode);
            shadowOf(open).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
            assertTrue(open.isFinishing());
            assertEquals(PKG, prefs.getString("store_pack_" + PKG, ""));
            assertEquals(PKG, prefs.getString("lastpack", ""));
        }
    }

    @Test
    public void wrongAnswerStartsTheLockAgain() throws Exception {
        setAllLocks();
        for (Object[] lock : LOCKS) {
            OpenActivity open = open(lock[0]);
            ShadowActivity.IntentForResult asked = shadowOf(open).getNextStartedActivityForResult();
            // A canceled result with no data, as when the lock screen is backed out of.
            shadowOf(open).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
            assertTrue(open.isFinishing());
            Intent again = shadowOf(open).getNextStartedActivity();
            assertEquals(OpenActivity.class.getName(), again.getComponent().getClassName());
            assertEquals("", prefs.getString("store_pack_" + PKG, ""));
            // Only the PIN (last) tells the user.
            assertEquals(lock[0].equals("2") ? 1 : 0, ShadowToast.shownToastCount());
        }
        // shownToastCount is never reset inside the loop, so the 0, 0, 1 sequence shows that only
        // the PIN round added a toast; this is that toast's text.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockThatIsNotSetLetsThePackageThrough() {
        for (Object[] lock : LOCKS) {
            OpenActivity open = open(lock[0]);
            // Nothing is stored, so no lock type is set and no screen is asked for.
            assertNull(shadowOf(open).getNextStartedActivity());
            assertTrue(open.isFinishing());
            assertEquals(PKG, prefs.getString("lastpack", ""));
            assertEquals("", prefs.getString("store_pack_" + PKG, ""));
        }
    }
}
