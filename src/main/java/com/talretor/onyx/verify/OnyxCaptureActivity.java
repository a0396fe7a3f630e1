/*
 * Gives enrol and verify one capture flow: onCreate validates the licence, then builds an
 * OnyxFragment that reports templates to this activity and errors to onError. Subclasses only
 * supply the title and react in onFingerprintTemplateReady, where they set the result and finish.
 * Every failure path ends through endCancelled, which sets RESULT_CANCELED without result data, so
 * callers that look for a result extra see none.
 */
package com.talretor.onyx.verify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talretor.android.verifylibrary.R;
import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.licensing.LicenseException;
import com.talretor.onyxcamera.ui.CaptureConfiguration;
import com.talretor.onyxcamera.ui.OnyxFragment;
import com.talretor.onyxlibrary.util.VerifyConsts;

/**
 * The part the enrol and verify screens share: it validates the licence key passed under
 * VerifyConsts.ENROLL_WIZARD_ONYX_KEY and then hosts an OnyxFragment in auto capture, whose
 * templates reach the subclass through onFingerprintTemplateReady. A refused key ends the screen
 * cancelled with the licence's message.
 */
public abstract class OnyxCaptureActivity extends Activity
        implements OnyxFragment.FingerprintTemplateCallback, OnyxFragment.ErrorCallback {
    private static final String TAG = "OnyxCaptureActivity";

    /**
     * The file that holds the enrolled EnrollmentMetric; the app checks it to tell whether a
     * fingerprint is enrolled.
     */
    public static final String ENROLLED_METRIC_FILE = "enrolled_enrollment_metric.bin";

    private OnyxFragment mOnyxFragment;

    /**
     * @return the string resource of the screen's title.
     */
    protected abstract int getCaptureTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onyx_capture);
        setTitle(getCaptureTitle());

        String key = getIntent().getStringExtra(VerifyConsts.ENROLL_WIZARD_ONYX_KEY);
        try {
            // A missing key extra is validated as an empty string instead of null.
            License.getInstance(getApplicationContext()).validate(key != null ? key : "");
        } catch (LicenseException e) {
            endCancelled(e.getMessage());
            // Returning here skips building the fragment, so mOnyxFragment stays null on this
            // path.
            return;
        }

        CaptureConfiguration captureConfig = new CaptureConfiguration();
        captureConfig.setFingerprintTemplateCallback(this);
        mOnyxFragment = new OnyxFragment();
        mOnyxFragment.setCaptureConfiguration(captureConfig);
        mOnyxFragment.setErrorCallback(this);
        mOnyxFragment.startOneShotAutoCapture();
        // replace, so that a fragment restored without its callbacks does not stay.
        getFragmentManager().beginTransaction()
                .replace(R.id.onyx_capture_container, mOnyxFragment)
                .commit();
    }

    @Override
    public void onError(final Error error, final String message, Exception e) {
        Log.e(TAG, error + ": " + message, e);
        // The body uses a Toast, the fragment and finish, so it is posted to the UI thread in case
        // the error arrives on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only these two errors close the screen as cancelled.
                if (error == Error.LICENSING_FAILURE || error == Error.CAMERA_FAILURE) {
                    endCancelled(message);
                } else {
                    // Focus and capture failures let the user try again.
                    Toast.makeText(OnyxCaptureActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The one-shot capture is used up after an attempt, so it is armed again here
                    // for the retry.
                    mOnyxFragment.startOneShotAutoCapture();
                }
            }
        });
    }

    /**
     * Shows the message and ends the screen with RESULT_CANCELED.
     */
    protected void endCancelled(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // No result intent is set, so the caller receives null data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
