/*
 * Robolectric checks that HomeActivity shows the cubic line chart and, on resume, starts
 * OpenActivity for the "clearenroll_area" entry. Before starting it, the activity writes the lock
 * type to ask for under lock_pref_clearenroll_area. That type depends on which locks are set: a
 * stored PIN ("epass"), a saved pattern, or the enrolled-fingerprint file. The second test points
 * "lastpack" at another package before each resume, so every resume makes a fresh choice.
 */
package org.eazegraph.showcase.fragments;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.torvotro.locker.lock.OpenActivity;

import java.util.Arrays;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void showsChartAndAsksForTheLockOnceOnResume() {
        // A PIN is the only lock set, so the expected type is "2".
        prefs.edit().putString("epass", "1234").commit();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewGroup container = c.get().findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof CubicValueLineChartFragment.CubicValueLineChart);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("clearenroll_area", open.getStringExtra("lock_pname"));
        assertEquals("2", prefs.getString("lock_pref_clearenroll_area", ""));
        c.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity()); // lastpack says it was shown
    }

    @Test
    public void lockTypePrefersPatternThenPinThenFingerprint() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // With no lock set, the type falls back to "1".
        assertEquals("1", prefs.getString("lock_pref_clearenroll_area", "")); // nothing set
        app.getFileStreamPath("enrolled_enrollment_metric.bin").createNewFile();
        // Step 0 has only the fingerprint file, which gives "0". Step 1 adds the PIN, which wins
        // with "2". Step 2 adds a pattern, which wins over both with "1".
        String[] expected = {"0", "2", "1"};
        for (int step = 0; step < 3; step++) {
            if (step == 1) prefs.edit().putString("epass", "1234").commit();
            if (step == 2) PatternLockUtils.setPattern(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2)), app);
            // Points lastpack at another package so the next resume asks again and rewrites the
            // type.
            prefs.edit().putString("lastpack", "com.other.app").commit();
            c.pause().resume();
            assertEquals(expected[step], prefs.getString("lock_pref_clearenroll_area", ""));
        }
    }
}
