/*
 * Creates an explicit intent for VerifyActivity that carries the licence key under the extra
 * OnyxCaptureActivity reads in onCreate; start it for a result to get the match.
 */
package com.talretor.onyx.verify;

import android.content.Context;
import android.content.Intent;

import com.talretor.onyxlibrary.util.VerifyConsts;

/**
 * Builds the intent that opens the verify screen.
 */
public class VerifyIntentHelper {

    /**
     * @param key the Onyx licence key, which the verify screen validates.
     */
    public static Intent getVerifyActivityIntent(Context context, String key) {
        Intent intent = new Intent(context, VerifyActivity.class);
        intent.putExtra(VerifyConsts.ENROLL_WIZARD_ONYX_KEY, key);
        return intent;
    }
}
