/*
 * Drives BarChartActivitySinus under each combination of its three locks: a fingerprint enrollment
 * file, a stored pattern and a non-empty "epass" PIN. The lock state picks which bar chart asset
 * the activity shows. A change of state between pause and resume makes the activity finish and
 * start itself again. Its buttons either open their setup screens or, when a lock already exists,
 * show an alert.
 */
package org.eazegraph.showcase.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;

import com.applock.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarChartActivitySinusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Sets each lock on or off: the fingerprint by whether the enrollment file exists, the pattern
     * by storing or clearing a three-cell diagonal, and the PIN by writing "1234" or an empty
     * string.
     */
    private void setLocks(boolean finger, boolean pattern, boolean pin) throws Exception {
        File enrolled = app.getFileStreamPath("enrolled_enrollment_metric.bin");
        if (finger) enrolled.createNewFile(); else enrolled.delete();
        if (pattern) PatternLockUtils.setPattern(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2)), app);
        else PatternLockUtils.clearPattern(app);
        // commit writes synchronously, so the activity built next sees the value.
        prefs.edit().putString("epass", pin ? "1234" : "").commit();
    }

    @Test
    public void chartShowsDatasetOfLockStateAndRestartsWhenItChanges() throws Exception {
        // Index bits: fingerprint 4, pattern 2, PIN 1.
        String[] names = {"all_down", "first_second_down", "first_third_down", "first_alone_down",
                "second_third_down", "second_alone_down", "third_alone_down", "all_up"};
        // mData is private, so it is read by reflection to get the entries the chart actually
        // holds.
        Field data = BarChart.class.getDeclaredField("mData");
        data.setAccessible(true);
        for (int s = 0; s < 8; s++) {
            setLocks((s & 4) != 0, (s & 2) != 0, (s & 1) != 0);
            BarChartActivitySinus a = Robolectric.buildActivity(BarChartActivitySinus.class).setup().get();
            List<BarEntry> shown = ((BarData) data.get(a.mChart)).getDataSet().getEntries();
            List<BarEntry> asset = FileUtils.loadBarEntriesFromAssets(app.getAssets(), names[s] + ".txt");
            assertEquals(94, shown.size());
            // Compares entries 0, 31, 62 and 93 exactly with the asset's values, naming the asset
            // on failure.
            for (int i = 0; i < 94; i += 31) assertEquals(names[s], asset.get(i).getVal(), shown.get(i).getVal(), 0f);
            assertFalse(a.isFinishing()); // the resume found the same state
        }
        setLocks(false, false, false);
        // The controller is kept so the same activity can be paused and resumed around a state
        // change.
        ActivityController<BarChartActivitySinus> c = Robolectric.buildActivity(BarChartActivitySinus.class).setup();
        c.pause();
        // Adding a PIN while paused changes the state the activity saw.
        setLocks(false, false, true);
        c.resume();
        assertTrue(c.get().isFinishing());
        // Its replacement is a fresh start of the same activity class.
        assertEquals(BarChartActivitySinus.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends only ACTION_DOWN at (5, 5), so the tests rely on the buttons reacting to the down
     * event.
     */
    private static void press(BarChartActivitySinus a, int id) {
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().trim();
    }

    @Test
    public void buttonsOpenTheirScreensWhileNothingIsSet() throws Exception {
        setLocks(false, false, false);
        BarChartActivitySinus a = Robolectric.buildActivity(BarChartActivitySinus.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        press(a, R.id.ril_finger);
        ShadowActivity.IntentForResult enrol = sa.getNextStartedActivityForResult();
        assertEquals("com.talretor.onyx.wizardroid.enrollwizard.SelfEnrollActivity", enrol.intent.getComponent().getClassName());
        assertEquals(20342, enrol.requestCode);
        press(a, R.id.ril_pattern);
        assertEquals("me.zhanghai.patternlock.sample.app.SetPatternActivity", sa.getNextStartedActivity().getComponent().getClassName());
        press(a, R.id.ril_number);
        ShadowActivity.IntentForResult pin = sa.getNextStartedActivityForResult();
        assertEquals(SetPin.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(4563, pin.requestCode);
        press(a, R.id.ril_lockapps);
        assertEquals("org.torvotro.locker.ui.MainActivity", sa.getNextStartedActivity().getComponent().getClassName());
        press(a, R.id.ril_share);
        Intent chooser = sa.getNextStartedActivity();
        // Share wraps a send intent in a chooser, and the send intent's text carries the app's
        // store id.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.fingerprint.futurecamlock"));
        press(a, R.id.ril_sensor);
        // Robolectric does not check activities by default, so the market uri is started directly.
        assertEquals("market://details?id=com.fingerprint.future.sensor.applock", sa.getNextStartedActivity().getDataString());

        // With no enrollment file, the gear shows an alert instead of opening a screen.
        a.findViewById(R.id.gearview).performClick();
        assertEquals("No Enroll Exists!", latestTitle());
        press(a, R.id.ril_lock_enable);
        assertEquals("Turn on Accessibility Service", latestTitle());
        // The accessibility alert's positive button opens the accessibility settings for a result
        // once the looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
    }

    @Test
    public void buttonsTakeTheirOtherBranchWhenLockServiceOrStoreIsThere() throws Exception {
        setLocks(true, true, true);
        // Accessibility is on and the locker's service is listed second in the colon-separated
        // list, so the activity must find it among other entries.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Service:com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService");
        BarChartActivitySinus a = Robolectric.buildActivity(BarChartActivitySinus.class).setup().get();
        press(a, R.id.ril_finger);
        // Every lock is set, so each setup button shows an alert instead of starting a screen.
        assertEquals("Finger Print Already Exists!", latestTitle());
        press(a, R.id.ril_pattern);
        assertEquals("Pattern Already Exists!", latestTitle());
        press(a, R.id.ril_number);
        assertEquals("PIN Already Exists!", latestTitle());
        press(a, R.id.ril_lock_enable);
        assertEquals("Accessibility Service Turned on", latestTitle());
        a.findViewById(R.id.gearview).performClick();
        // With an enrollment file present, the gear opens the main Onyx screen.
        assertEquals("com.example.onyx_enroll_wizard_sample_app.OnyxMainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // No store app: the sensor button falls back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fingerprint.future.sensor.applock"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Browser";
        // A fake browser resolves the web page uri, so that start succeeds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        press(a, R.id.ril_sensor);
        assertEquals(web.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
    }
}
