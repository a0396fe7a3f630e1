/*
 * Builds a gallery from the templates in the enrolled-metric file, asks IdentifyFingerprint for
 * the best score and turns that score into a yes-or-no result for the caller. Without an enrolled
 * file the gallery stays empty, the index comes back as -1 and the reply is no match.
 */
package com.talretor.onyx.verify;

import android.content.Intent;
import android.util.Log;

import com.talretor.android.verifylibrary.R;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyxlibrary.util.VerifyConsts;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The verify screen: the captured template is compared with the enrolled EnrollmentMetric. A match
 * returns RESULT_OK, anything else RESULT_CANCELED; both carry
 * VerifyConsts.VERIFICATION_MATCH_RESULT.
 */
public class VerifyActivity extends OnyxCaptureActivity {
    private static final String TAG = "VerifyActivity";

    /**
     * A score of 34 or more is a match.
     */
    private static final float MATCH_SCORE = 34F;

    @Override
    protected int getCaptureTitle() {
        return R.string.verify_title;
    }

    @Override
    public void onFingerprintTemplateReady(FingerprintTemplate template) {
        FingerprintTemplateVector gallery = new FingerprintTemplateVector();
        EnrollmentMetric metric = readEnrolledMetric();
        if (metric != null) {
            for (FingerprintTemplate enrolled : metric.getFingerprintTemplateArray()) {
                gallery.push_back(enrolled);
            }
        }
        int[] indexScore = new IdentifyFingerprint().identifyFingerprint(gallery, template);
        // Both tests are needed, because an empty gallery gives index -1. The score is already
        // truncated, so 34.6 becomes 34 and matches, while 33.9 becomes 33 and does not.
        boolean match = indexScore[0] >= 0 && indexScore[1] >= MATCH_SCORE;
        Log.d(TAG, "match = " + match + " (score = " + indexScore[1] + ")");
        Intent result = new Intent();
        result.putExtra(VerifyConsts.VERIFICATION_MATCH_RESULT, match);
        // The match extra is set on both outcomes, so the caller can tell a finished comparison
        // from a screen closed by endCancelled, which sets no data.
        setResult(match ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    /**
     * @return the enrolled metric, or null when none is enrolled or it can't be read.
     */
    private EnrollmentMetric readEnrolledMetric() {
        // Checking first lets an unenrolled device return null quietly; opening a missing file
        // would throw and be logged as an error.
        if (!getFileStreamPath(ENROLLED_METRIC_FILE).exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(openFileInput(ENROLLED_METRIC_FILE));
            try {
                return (EnrollmentMetric) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Could not read the enrolled metric", e);
            return null;
        }
    }
}
