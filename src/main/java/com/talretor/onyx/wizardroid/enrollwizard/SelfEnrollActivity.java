/*
 * Writes the single captured template, wrapped in an EnrollmentMetric, to the enrolled-metric file
 * with Java serialization. On failure the file is removed and the screen ends cancelled.
 */
package com.talretor.onyx.wizardroid.enrollwizard;

import android.util.Log;

import com.talretor.android.verifylibrary.R;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.verify.OnyxCaptureActivity;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The enrol screen: the captured fingerprint template is saved as the enrolled EnrollmentMetric
 * and the screen returns RESULT_OK.
 */
public class SelfEnrollActivity extends OnyxCaptureActivity {
    private static final String TAG = "SelfEnrollActivity";

    @Override
    protected int getCaptureTitle() {
        return R.string.enroll_title;
    }

    @Override
    public void onFingerprintTemplateReady(FingerprintTemplate template) {
        EnrollmentMetric metric = new EnrollmentMetric(new FingerprintTemplate[]{template});
        try {
            // MODE_PRIVATE replaces an existing file, so a new enrolment overwrites the previous
            // one instead of adding to it.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(ENROLLED_METRIC_FILE, MODE_PRIVATE));
            out.writeObject(metric);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not save the enrollment metric", e);
            // A half-written file would count as an enrolled fingerprint.
            deleteFile(ENROLLED_METRIC_FILE);
            // The exception message becomes the Toast text that endCancelled shows.
            endCancelled(e.getMessage());
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
