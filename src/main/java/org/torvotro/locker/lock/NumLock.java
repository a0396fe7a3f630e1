/*
 * Shows a PIN prompt checked against the stored "epass" value and reports the outcome to the
 * activity that started it, OpenActivity's request 5892. A correct PIN returns RESULT_OK. A wrong
 * entry either leaves the prompt up or, when a fingerprint or pattern fallback is configured,
 * returns RESULT_CANCELED so the caller restarts its lock flow. A static md5 helper turns a string
 * into a lowercase hex digest.
 */
package org.torvotro.locker.lock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brivotia.lockscreen.LockScreen;
import com.brivotia.lockscreen.LockScreenController;
import com.google.android.gms.ads.AdView;
import com.garrivan.lockscreen.utils.LockscreenUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

public class NumLock extends FragmentActivity implements LockScreen.IPINDialogListener {
    /**
     * Points to the most recently created instance so other screens can reach or finish it.
     */
    public static FragmentActivity fa = null;
    private LockscreenUtils mLockscreenUtils;
    private  AdView adView;
    static File mEnrolledFile=null;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String DEVICE_ID = "YOUR DEVICE HASH ID"; // supply your test device ID here (check logs for the automatic proposal)

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        fa = this;
        mLockscreenUtils=new LockscreenUtils();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String storedPin = pref.getString("epass", "");

        // With no stored PIN no dialog is shown, so the activity neither returns a result nor
        // finishes by itself.
        if(!storedPin.contentEquals("")) {

            LockScreenController.setPIN(storedPin);
            LockScreenController.askForPIN(this, getSupportFragmentManager(), null, false, true);
        }

    }


    @Override
    public void onPINSetup(String pinValue) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
            editor.putString("epass", pinValue);
            editor.commit();
    }

    @Override
    public void onPINEntered() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onWrongEntry() {
        Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String firstpref = prefs.getString("first_preference", "");
        String secondpref = prefs.getString("second_preference", "");
        // Cancels only when the first preference is PIN ("2") and the second is a different method
        // whose credential exists: fingerprint ("0") with an enrolled file, or pattern ("1") with
        // a saved pattern. Otherwise the dialog stays up for another try.
        if (firstpref.contains("2")) {
            if (!secondpref.contains("2") & !secondpref.contentEquals("") & (fingerprintExists()) & (secondpref.contains("0"))) {
                setResult(RESULT_CANCELED);
                finish();
            }
            if (!secondpref.contains("2") & !(secondpref.contentEquals("")) & (PatternLockUtils.hasPattern(this)) & secondpref.contains("1")) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private boolean fingerprintExists() {
        mEnrolledFile = getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists();
    }


    /**
     * Returns a 32-character lowercase hex string, or an empty string if MD5 is unavailable; the
     * input bytes come from the platform default charset.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String digestString = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, and the padding keeps two
                // digits per byte, so byte 0x0A becomes "0a" rather than "a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digestString = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // The algorithm must be available in the used Java environment.
        }
        return digestString;
    }

    /**
     * Swallowing Back keeps the prompt from being dismissed without a PIN.
     */
    @Override
    public void onBackPressed() {
        //Do nothing

    }


}
