/*
 * Runs VerifyTask on fingerprint templates and reads its results back: a "match" log line for a
 * pair, and an error dialog for a lone template. run waits for the background work and then idles
 * the main looper, so the task's main-thread result step has run before the checks.
 */
package com.talretor.onyxlibrary.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.verify.Templates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyTaskTest {

    @Test
    public void logsMatchOrFailureAndShowsAnErrorForOneTemplate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        run(activity, Templates.finger(1), Templates.finger(1));
        // Equal seeds give the same template and log true; seeds 1 and 2 differ and log false, in
        // call order.
        run(activity, Templates.finger(1), Templates.finger(2));
        assertEquals("match = true", ShadowLog.getLogsForTag("match").get(0).msg);
        assertEquals("match = false", ShadowLog.getLogsForTag("match").get(1).msg);

        run(activity, Templates.finger(1));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verification error", shadowOf(error).getTitle().toString());
    }

    private static void run(Activity activity, FingerprintTemplate... templates) throws Exception {
        new VerifyTask(activity).execute(templates).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
