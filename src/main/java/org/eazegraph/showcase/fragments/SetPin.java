/*
 * Opens the lock-screen library's keypad when first created and waits for onPINSetup, which saves
 * the PIN, reports RESULT_OK and closes; the other two callbacks do nothing here.
 */
package org.eazegraph.showcase.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.brivotia.lockscreen.LockScreen;
import com.brivotia.lockscreen.LockScreenController;

/**
 * The PIN setup screen: the keypad in setup mode. The new PIN is stored under "epass", as
 * NumLock.onPINSetup does, and the screen returns RESULT_OK.
 */
public class SetPin extends FragmentActivity implements LockScreen.IPINDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity does not call askForPIN a second time.
        if (savedInstanceState == null) {
            LockScreenController.askForPIN(this, getSupportFragmentManager(), null, true, false);
        }
    }

    @Override
    public void onPINSetup(String pinValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("epass", pinValue);
        // commit finishes the write before the result goes back, so the caller can read the new
        // PIN at once.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPINEntered() {
    }

    @Override
    public void onWrongEntry() {
    }
}
