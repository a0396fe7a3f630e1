/*
 * MainActivity lists installed launcher apps in three sections, "Important apps", "System apps"
 * and "Other apps". Each section has a header row and, when it is empty, a placeholder row.
 * Tapping an app row opens a single-choice dialog of lock types, preset to the stored
 * "lock_pref_<package>" value. The positive button saves the choice and adds the package to
 * "locked_apps"; the negative button saves the choice but removes the package; the neutral button
 * changes nothing. Locked rows show infoimage, and when the lock service is missing from the
 * secure accessibility settings, a dialog offers to open those settings.
 */
package org.torvotro.locker.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.applock.R;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.torvotro.locker.lock.WindowChangeDetectingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lock-apps screen (MainActivity with AppsFragment2) on apps installed here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class AppsFragment2Test {

    /**
     * Settings lands under "Important apps" and Camera, also flagged as a system app, lands under
     * "System apps", so the section depends on more than the system flag.
     */
    private static final String SETTINGS = "com.android.settings", NOTES = "com.example.notes",
            CAMERA = "com.example.camera";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Background loads captured by the overridden executor; they are run later by start or by the
     * test itself.
     */
    private final List<Runnable> loads = new ArrayList<>();

    @Before
    public void setUp() {
        // Holds the app list's background load until the screen has resumed, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
    }

    /**
     * Besides installing the package, registers a MAIN/LAUNCHER activity for it so that
     * launcher-intent queries return it. The label comes from nonLocalizedLabel, and flags can
     * mark the app as a system app.
     */
    private void install(String pkg, String label, int flags) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * Takes the activity through resume first, then runs the held loads and idles the looper so
     * that their results reach the list, matching the order on a device.
     */
    private ListView start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Runnable load : loads) load.run();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.lvAppList);
    }

    /**
     * Searches only laid-out child views and matches R.id.text exactly. The tall screen set in
     * Config keeps every row of these short lists laid out.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && label.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the latest dialog ever shown, so a null result only means that no dialog at all has
     * opened in that test.
     */
    private static AlertDialog tap(View row) {
        row.performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listShowsThreeSectionsAndAccessibilityDialog() {
        install(SETTINGS, "Settings", ApplicationInfo.FLAG_SYSTEM);
        install(NOTES, "Notes", 0);
        prefs.edit().putStringSet("locked_apps", Collections.singleton(NOTES)).commit();
        ListView list = start();
        List<String> rows = new ArrayList<>();
        // Six rows: each section header followed by its apps or a placeholder. Notes is locked and
        // Settings is not.
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        assertEquals(Arrays.asList("Important apps", "Settings", "System apps", "No system apps found",
                "Other apps", "Notes"), rows);
        View notes = row(list, "Notes");
        assertEquals(NOTES, ((TextView) notes.findViewById(R.id.text2)).getText().toString());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.infoimage).getVisibility());
        assertEquals(View.GONE, row(list, "Settings").findViewById(R.id.infoimage).getVisibility());
        // No tap has opened a dialog yet, so this is the one shown on start because the lock
        // service is not enabled.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on Accessibility Service", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void systemAppAndNoDialogWhenTheLockServiceIsOn() {
        install(CAMERA, "Camera", ApplicationInfo.FLAG_SYSTEM);
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Enabled services form a colon-separated list of components; having the lock service in
        // it, even second, suppresses the dialog.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Reader:"
                + "com.fingerprint.futurecamlock/org.torvotro.locker.lock.WindowChangeDetectingService");
        ListView list = start();
        // Rows run header, entry, header, entry, header, entry, so the entries sit at rows 1, 3
        // and 5.
        assertEquals("No important apps found", list.getItemAtPosition(1));
        assertEquals("Camera", list.getItemAtPosition(3));
        assertEquals("No apps found", list.getItemAtPosition(5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A placeholder row takes a tap without effect.
        assertNull(tap(list.getChildAt(1)));
        assertNull(tap(list.getChildAt(5)));
    }

    @Test
    public void loadDoneBeforeResumeIsListedOnResume() {
        install(NOTES, "Notes", 0);
        // Stops before resume, so the load finishes and the looper idles while the screen is only
        // started.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start();
        for (Runnable load : loads) load.run();
        shadowOf(getMainLooper()).idle();
        ListView list = screen.resume().get().findViewById(R.id.lvAppList);
        // The Important and System sections are empty, so Notes follows header 4 at row 5.
        assertEquals("Notes", list.getItemAtPosition(5));
        // The progress header is hidden even though the result arrived before resume.
        assertEquals(View.GONE, screen.get().findViewById(R.id.linlaHeaderProgress).getVisibility());
    }

    @Test
    public void tapOpensItsOwnDialogAndLockCancelUnlock() {
        install(SETTINGS, "Settings", ApplicationInfo.FLAG_SYSTEM);
        install(NOTES, "Notes", 0);
        // Settings sits at list row 1 but AppAdapter index 2: the row must still open its own choice.
        prefs.edit().putString("lock_pref_" + SETTINGS, "2").commit();
        View row = row(start(), "Settings");
        AlertDialog dialog = tap(row);
        assertEquals("Settings", shadowOf(dialog).getTitle().toString());
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Choosing type 1 and pressing the positive button saves it and locks Settings.
        shadowOf(dialog).clickOnItem(1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", prefs.getString("lock_pref_" + SETTINGS, null));
        assertEquals(Collections.singleton(SETTINGS), prefs.getStringSet("locked_apps", null));
        assertEquals("Settings locked", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.infoimage).getVisibility());

        // The saved set is what the accessibility service locks, once the chosen pattern is set.
        PatternLockUtils.setPattern(Collections.singletonList(PatternView.Cell.of(0, 0)), app);
        // Delivered to a service that was only set up, not connected, which is enough for it to
        // start the lock.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        Robolectric.setupService(WindowChangeDetectingService.class).onAccessibilityEvent(event);
        assertEquals(SETTINGS, shadowOf(app).getNextStartedActivity().getStringExtra("lock_pname"));

        // The dialog now opens at the saved type 1.
        dialog = tap(row);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        // Neutral discards the choice of 0: the type stays "1" and Settings stays locked.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("1", prefs.getString("lock_pref_" + SETTINGS, null));
        assertEquals(Collections.singleton(SETTINGS), prefs.getStringSet("locked_apps", null));
        assertEquals(View.VISIBLE, row.findViewById(R.id.infoimage).getVisibility());

        dialog = tap(row);
        shadowOf(dialog).clickOnItem(2);
        // Negative saves the chosen type "2" but removes Settings from the locked set.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", prefs.getString("lock_pref_" + SETTINGS, null));
        assertEquals(Collections.emptySet(), prefs.getStringSet("locked_apps", null));
        assertEquals("Settings unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.infoimage).getVisibility());
    }
}
