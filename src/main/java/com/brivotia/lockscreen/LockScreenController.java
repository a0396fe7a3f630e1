/*
 * Keeps the PIN in a static field, so it lives only in memory for the process. When a PIN is
 * needed, it puts a LockScreen fragment in place of the activity's content, and LockScreen reads
 * the PIN back through getPIN when it checks an entry.
 */
package com.brivotia.lockscreen;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.applock.R;

/**
 * Holds the PIN to check and shows the keypad (LockScreen) over the content of the activity.
 */
public class LockScreenController {

    /**
     * Null until setPIN is called.
     */
    private static String sPIN;

    public static void setPIN(String pin) {
        sPIN = pin;
    }

    static String getPIN() {
        return sPIN;
    }

    /**
     * Shows the keypad in the activity, which implements LockScreen.IPINDialogListener.
     *
     * @param title      text above the entry; null for the mode's default
     * @param showDigits true shows the entered digits, false masks them
     * @param checkMode  true checks the entry against the PIN set with setPIN; false is setup mode,
     *                   which hands the entry to onPINSetup
     */
    public static void askForPIN(FragmentActivity activity, FragmentManager fragmentManager, String title,
                                 boolean showDigits, boolean checkMode) {
        if (title == null) {
            title = activity.getString(checkMode ? R.string.lock_enter_pin : R.string.lock_new_pin);
        }
        // The fragment casts its activity to IPINDialogListener on submit, so the activity that
        // owns this fragment manager must implement it.
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, LockScreen.newInstance(title, showDigits, checkMode), LockScreen.TAG)
                .commit();
    }
}
