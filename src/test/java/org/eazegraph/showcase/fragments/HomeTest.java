/*
 * Robolectric runs the Home splash screen three times against the default shared preferences and
 * checks the launch bookkeeping it keeps there: "firstinstall", an install time in seconds that is
 * written once, "splashingPref" and "launchcount". Each splash then finishes and starts
 * BarChartActivitySinus no sooner than 6 s after its own launch, which the test checks by polling
 * in real time. Only a launch that saw an active network runs the background job, whose result is
 * logged under "SITE DATA" on the main thread. The second test checks that a recreated splash, or
 * one the user left, starts nothing once its delay has passed.
 */
package org.eazegraph.showcase.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashCountsLaunchesAndOpensMainScreenWithAndWithoutNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Launch times in milliseconds, one per splash, against which each finish is checked for
        // the 6 s delay.
        long[] launched = new long[3];
        launched[0] = System.currentTimeMillis();
        Home online = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(prefs.getBoolean("firstinstall", false));
        long installed = prefs.getLong("installtimes", 0);
        // installtimes holds seconds, so it must lie between the launch time and now, both divided
        // by 1000.
        assertTrue(installed >= launched[0] / 1000 && installed <= System.currentTimeMillis() / 1000);
        // Replaced with 1 so that a later launch rewriting it would be caught.
        prefs.edit().putLong("installtimes", 1).commit();

        // The second and third launches see no active network, so only the first runs
        // LongOperation.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        launched[1] = System.currentTimeMillis();
        Home offline = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(1, prefs.getLong("installtimes", 0)); // recorded on the first launch only
        // After two launches splashingPref is still true; the third launch turns it false.
        assertTrue(prefs.getBoolean("splashingPref", true));
        launched[2] = System.currentTimeMillis();
        Home third = Robolectric.buildActivity(Home.class).setup().get();
        assertFalse(prefs.getBoolean("splashingPref", true));
        assertEquals(3, prefs.getInt("launchcount", 0));

        // Each splash closes itself and opens the main screen 6 s after its launch, not sooner.
        long launchedAll = System.currentTimeMillis();
        Home[] homes = {online, offline, third};
        // Polls every 50 ms until all three splashes are finishing, and fails at once if any
        // finishes less than 6000 ms after its own launch.
        for (boolean all = false; !all; Thread.sleep(50)) {
            all = true;
            for (int i = 0; i < 3; i++) {
                boolean finishing = homes[i].isFinishing();
                assertTrue(!finishing || System.currentTimeMillis() - launched[i] >= 6000);
                all &= finishing;
            }
            assertTrue(System.currentTimeMillis() - launchedAll < 60000); // only ends a stuck loop
        }
        // Runs the posted work so that the three main-screen starts reach the started-activity
        // queue.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(BarChartActivitySinus.class.getName(), main.getComponent().getClassName());
        }
        // Only the launch that found a network ran LongOperation; its result comes back to the UI thread.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("SITE DATA").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowLog.getLogsForTag("SITE DATA").size());
    }

    @Test
    public void aRotatedOrLeftSplashOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Home> splash = Robolectric.buildActivity(Home.class).setup();
        splash.recreate(); // a rotation
        long rotated = System.currentTimeMillis();
        splash.get().onBackPressed();
        // Takes the left splash through the rest of its lifecycle before its delay runs out.
        splash.pause().stop().destroy();

        // Neither the rotated nor the left splash opens the main screen when its time is up.
        Thread.sleep(Math.max(0, rotated + 6500 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked only after waiting 6.5 s past the rotation, which is 0.5 s beyond the splash
        // delay.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
