/*
 * Covers the two ends of SelfEnrollActivity. Launched from the settings menu with the app's
 * licence key, it finishes at once, cancelled, with a toast saying the key is malformed and no
 * enrollment file. Given a template through its callback, it returns OK and writes the template,
 * Java-serialized inside an EnrollmentMetric, to the enrollment file. The License singleton is
 * cleared before each test.
 */
package com.talretor.onyx.wizardroid.enrollwizard;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.applock.R;
import com.example.onyx_enroll_wizard_sample_app.OnyxMainActivity;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.verify.Templates;
import com.talretor.onyxcamera.licensing.License;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ObjectInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfEnrollActivityTest {

    @Before
    public void resetTheLicence() {
        ReflectionHelpers.setStaticField(License.class, "instance", null);
    }

    @Test
    public void settingsEnrollEndsCancelledWithTheLicenceMessage() {
        OnyxMainActivity settings = Robolectric.buildActivity(OnyxMainActivity.class).setup().get();
        ListView menu = settings.findViewById(R.id.main_menu_list);
        // Position 0 is the "Enroll" row.
        menu.performItemClick(null, 0, 0);
        Intent enrol = shadowOf(settings).getNextStartedActivity();

        // Built from the intent the menu started, so the screen sees the same extras it would on a
        // device.
        SelfEnrollActivity screen = Robolectric.buildActivity(SelfEnrollActivity.class, enrol).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("license key is malformed"));
        // With no file, Dialogs and the other lock checks still see no fingerprint.
        assertFalse(screen.getFileStreamPath("enrolled_enrollment_metric.bin").exists());
    }

    @Test
    public void templateBehindTheLicenceIsSavedAsTheEnrolledMetric() throws Exception {
        SelfEnrollActivity screen = Robolectric.buildActivity(SelfEnrollActivity.class).get();
        FingerprintTemplate template = Templates.finger(1);
        screen.onFingerprintTemplateReady(template);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The file holds one serialized EnrollmentMetric, whose first template must carry the same
        // bytes as the one handed in.
        ObjectInputStream in = new ObjectInputStream(screen.openFileInput("enrolled_enrollment_metric.bin"));
        EnrollmentMetric saved = (EnrollmentMetric) in.readObject();
        in.close();
        assertArrayEquals(template.getData(), saved.getFingerprintTemplateArray()[0].getData());
    }
}
