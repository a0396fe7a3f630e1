/*
 * Creates an explicit intent for SelfEnrollActivity that carries the licence key under the extra
 * OnyxCaptureActivity validates; unlike the verify helper, this is an instance method.
 */
package com.talretor.onyx.wizardroid.enrollwizard;

import android.app.Activity;
import android.content.Intent;

import com.talretor.onyxlibrary.util.VerifyConsts;

/**
 * Builds the intent that opens the enrol screen.
 */
public class SelfEnrollIntentHelper {

    /**
     * @param key the Onyx licence key, which the enrol screen validates.
     */
    public Intent getSelfEnrollIntent(Activity activity, String key) {
        Intent intent = new Intent(activity, SelfEnrollActivity.class);
        intent.putExtra(VerifyConsts.ENROLL_WIZARD_ONYX_KEY, key);
        return intent;
    }
}
