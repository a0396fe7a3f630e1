/*
 * Checks VerifyActivity's matching against an enrollment made by SelfEnrollActivity, handing both
 * activities templates straight through onFingerprintTemplateReady rather than through a capture.
 */
package com.talretor.onyx.verify;

import android.app.Activity;

import com.talretor.onyx.wizardroid.enrollwizard.SelfEnrollActivity;
import com.talretor.onyxlibrary.util.VerifyConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    @Test
    public void templateBehindTheLicenceMatchesOnlyTheEnrolledFinger() {
        // The activity is only built, not set up, because only its template callback is used.
        Robolectric.buildActivity(SelfEnrollActivity.class).get().onFingerprintTemplateReady(Templates.finger(1));

        ShadowActivity same = verify(1);
        assertEquals(Activity.RESULT_OK, same.getResultCode());
        assertTrue(same.getResultIntent().getBooleanExtra(VerifyConsts.VERIFICATION_MATCH_RESULT, false));
        // For seed 2 the result intent must carry the flag as false, so the true default passed
        // here would reveal a missing flag.
        ShadowActivity other = verify(2);
        assertEquals(Activity.RESULT_CANCELED, other.getResultCode());
        assertFalse(other.getResultIntent().getBooleanExtra(VerifyConsts.VERIFICATION_MATCH_RESULT, true));
    }

    private static ShadowActivity verify(int finger) {
        // A fresh activity per call keeps one verification's result from leaking into the next.
        VerifyActivity screen = Robolectric.buildActivity(VerifyActivity.class).get();
        screen.onFingerprintTemplateReady(Templates.finger(finger));
        return shadowOf(screen);
    }
}
