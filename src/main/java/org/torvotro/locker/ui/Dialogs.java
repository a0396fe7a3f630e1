/*
 * Checks whether the user has any way to open locked apps and, if there is none, queues an
 * explanatory dialog on a DialogSequencer instead of showing it directly. The caller must still
 * call start() on the sequencer for the dialog to appear.
 */
package org.torvotro.locker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applock.R;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.torvotro.util.DialogSequencer;

public class Dialogs {

    /**
     * Queues a dialog asking the user to set a lock when no fingerprint, pattern or PIN ("epass")
     * is set. Returns whether it queued one.
     */
    public static boolean addEmptyPasswordDialog(Activity activity, DialogSequencer sequencer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String storedPin = prefs.getString("epass", "");
        boolean fingerprintExists = activity.getFileStreamPath("enrolled_enrollment_metric.bin").exists();
        // Any one of the three locks is enough: an enrollment file in app storage (only its
        // existence is checked), a saved pattern, or a stored PIN.
        if (fingerprintExists || PatternLockUtils.hasPattern(activity) || !storedPin.contentEquals("")) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("No Lock Set")
                .setMessage("Set a Finger Print, Pattern or PIN on the main screen so that locked apps can be opened")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        // Dismissing it with OK or back lets the sequencer show whatever was queued after it.
        sequencer.add(dialog);
        return true;
    }
}
