/*
 * Compares two fingerprint templates with core.verify on a background thread. Back on the UI
 * thread it shows an error dialog if verify threw. Otherwise it labels the score against a
 * threshold of 34 and logs whether it matched. The result is not passed anywhere else.
 */
package com.talretor.onyxlibrary.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.core;

/**
 * AsyncTask for verifying the fingerprint.
 * It includes:
 *      Verify fingerprint
 *      If there's an error display the error dialog.
 *      If there's no error, get the result from verification and log the result.
 */
public class VerifyTask extends AsyncTask<FingerprintTemplate, Void, Float> {

    private Exception mException = null;
    private Context mContext = null;
    /**
     * Scores below 34 are "Failed" and scores of 34 or above are "Match"; for example, 33.9 gives
     * "Failed (Score = 33.9)".
     */
    private float mMatchThreshold = 34F;

    public VerifyTask(Context context) {
        mContext = context;
    }

    @Override
    protected Float doInBackground(FingerprintTemplate... t) {
        try {
            // Only the first two templates are compared, and any extra ones are ignored. With
            // fewer than two, the index exception is caught below and reported in the dialog.
            return core.verify(t[0], t[1]);
        } catch (Exception e) {
            mException = e;
            // The -1 score is a placeholder; onPostExecute decides by mException, not by this
            // value.
            return -1F;
        }
    }

    @Override
    protected void onPostExecute(Float matchResult) {
        if (mException != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mException.getMessage()).setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setTitle("Verification error");
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            String resultString = createMatchString(matchResult);
            boolean verify = false;
            // "Failed (Score = …)" never contains "Match", so verify is true only for scores at or
            // above the threshold.
            if (resultString.contains("Match")) {
                verify = true;
            }
            Log.d("match", "match = " + verify);
        }
    }

    private String createMatchString(float matchScore) {
        String result = "";
        if (matchScore < mMatchThreshold) {
            result = "Failed";
        } else {
            result = "Match";
        }
        result += " (Score = " + matchScore + ")";
        return result;

    }

}
