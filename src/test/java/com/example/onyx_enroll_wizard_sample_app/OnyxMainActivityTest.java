/*
 * Drives the fingerprint settings screen under Robolectric. One test checks its three menu rows
 * and the validate path through VerifyActivity to the result screen. The other checks that the
 * clear actions remove the enrollment file, the pattern and the PIN, and that the preferences
 * button opens Preferencess. Before each test the License singleton is cleared, so licence state
 * from another test does not carry over.
 */
package com.example.onyx_enroll_wizard_sample_app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applock.R;
import com.talretor.onyx.verify.VerifyActivity;
import com.talretor.onyxlibrary.user.ValidationResultActivity;
import com.talretor.onyxlibrary.util.VerifyConsts;
import com.talretor.onyxcamera.licensing.License;

import org.eazegraph.showcase.fragments.Preferencess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import me.zhanghai.android.patternlock.PatternView.Cell;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnyxMainActivityTest {

    @Before
    public void resetTheLicence() {
        ReflectionHelpers.setStaticField(License.class, "instance", null);
    }

    @Test
    public void listsTheRowsAndOpensTheValidationResult() {
        OnyxMainActivity settings = Robolectric.buildActivity(OnyxMainActivity.class).setup().get();
        ListView menu = settings.findViewById(R.id.main_menu_list);
        Adapter adapter = menu.getAdapter();
        String[] rows = {"Enroll", "Validate", "Clear enrollment"};
        // The count must match exactly, so an added menu entry fails here.
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each row is built straight from the adapter with no view to reuse, so it is inflated
            // fresh.
            View row = adapter.getView(i, null, menu);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.row_main_menu_option)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.row_main_menu_icon)).getDrawable());
        }
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.activity_main_version)).getText().toString());

        ShadowActivity shadow = shadowOf(settings);
        // Position and id 1 select the "Validate" row.
        menu.performItemClick(null, 1, 1);
        Intent verify = shadow.getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The licence refuses: not OK, no outcome, so no result screen.
        ShadowActivity refused = shadowOf(Robolectric.buildActivity(VerifyActivity.class, verify).setup().get());
        assertEquals(Activity.RESULT_CANCELED, refused.getResultCode());
        shadow.receiveResult(verify, refused.getResultCode(), refused.getResultIntent());
        assertNull(shadow.getNextStartedActivity());
        // An OK result whose VERIFICATION_MATCH_RESULT is true must start ValidationResultActivity
        // with isVerified set.
        shadow.receiveResult(verify, Activity.RESULT_OK, new Intent().putExtra(VerifyConsts.VERIFICATION_MATCH_RESULT, true));
        Intent result = shadow.getNextStartedActivity();
        assertEquals(ValidationResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isVerified", false));
    }

    @Test
    public void clearsEnrollmentPatternAndNumberLockAndOpensPreferences() throws Exception {
        OnyxMainActivity settings = Robolectric.buildActivity(OnyxMainActivity.class).setup().get();
        // Creates an empty enrollment file; the checks here and in Dialogs look only at whether it
        // exists.
        settings.openFileOutput("enrolled_enrollment_metric.bin", Activity.MODE_PRIVATE).close();
        // Four cells by (row, column): top-left, centre, bottom-right, bottom-middle.
        PatternLockUtils.setPattern(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1)), settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // commit() writes synchronously, so the PIN is stored before the clicks below.
        prefs.edit().putString("epass", "1234").commit();

        ((ListView) settings.findViewById(R.id.main_menu_list)).performItemClick(null, 2, 2);
        settings.findViewById(R.id.main_clear_pattern).performClick();
        settings.findViewById(R.id.main_clear_number_lock).performClick();
        assertFalse(settings.getFileStreamPath("enrolled_enrollment_metric.bin").exists());
        assertFalse(PatternLockUtils.hasPattern(settings));
        // The PIN key must be removed, not just emptied.
        assertFalse(prefs.contains("epass"));

        settings.findViewById(R.id.main_preferences).performClick();
        assertEquals(Preferencess.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
