/*
 * Acts as the gate shown before a locked app or the device-wide lock area opens. It reads the lock
 * type stored for the requested name, launches the matching fingerprint, pattern or PIN check, and
 * finishes once the check passes or no check applies. The name arrives as the "lock_pname" extra
 * and the type as "lock_pref_<name>" ("0" fingerprint, "1" pattern, "2" PIN). Every passed or
 * skipped check resets the "keystring" and "camesecond" flags and records the name in "lastpack".
 * A verified check also marks "store_pack_<name>", which LockScreenReceiver clears on screen-off,
 * and a failed check relaunches this activity with the same intent.
 */
package org.torvotro.locker.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.applock.R;
import com.talretor.onyx.verify.VerifyIntentHelper;
import com.example.onyx_enroll_wizard_sample_app.OnyxMainActivity;
import com.garrivan.lockscreen.utils.LockscreenUtils;

import java.io.File;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.eazegraph.showcase.fragments.BarChartActivitySinus;
import org.torvotro.locker.ui.MainActivity;

public class OpenActivity extends Activity {

    /**
     * True while a pattern confirmation launched by this instance is pending or has failed; a
     * later onResume that sees it set finishes instead of prompting again.
     */
    private boolean confirmStarted = false;
    private static final String KEY_CONFIRM_STARTED = "confirmStarted";
    /**
     * Request code for fingerprint verification; 5892 is used for NumLock and 19951208 for the
     * pattern result.
     */
    private static final int VERIFY_REQUEST_CODE = 1337;
    private LockscreenUtils mLockscreenUtils;
    static File mEnrolledFile = null;

    /**
     * Name of the item being unlocked, taken from the intent in onResume and used by
     * onActivityResult to write the "lastpack" and "store_pack_" keys.
     */
    String lastpname;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mLockscreenUtils=new LockscreenUtils();

        super.onCreate(savedInstanceState);
        // A true "keystring" allows the next fingerprint branch to launch verification.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("keystring", true);
        editor.putBoolean("camesecond", false);
        editor.commit();
        confirmStarted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("plain text","inside resume");
        if (!confirmStarted) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String lastpack=prefs.getString("lastpack","");

            // Unless the lock was raised through the device-wide "clearenroll_area" path, the
            // OnyxMainActivity, MainActivity and BarChartActivitySinus instances held in their
            // static fa fields are finished, so they are not left behind the gate.
            if(OnyxMainActivity.fa != null) {
                Log.e("lastpack val",lastpack);
                if(!lastpack.contains("clearenroll_area")) {
                    OnyxMainActivity.fa.finish();
                }
            }
            if(!lastpack.contains("clearenroll_area")) {
                if(MainActivity.fa != null){
                    MainActivity.fa.finish();
                }
            }

            if(!lastpack.contains("clearenroll_area")) {
                if(BarChartActivitySinus.fa != null){
                    BarChartActivitySinus.fa.finish();
                }
            }

            String lspname = getIntent().getStringExtra("lock_pname");
            lastpname=lspname;
            // A name with no stored type defaults to "1", the pattern lock. The checks use
            // contains in the order "0", "1", "2", so a value holding several digits takes the
            // first match.
            String lockType = prefs.getString("lock_pref_"+lspname, "1");
            String secondpref = prefs.getString("second_preference", "");
            Log.e("firstpref", lockType);
            Log.e("fsecondpref", secondpref);
            Boolean bfs = prefs.getBoolean("keystring", true);
            Boolean camesecond = prefs.getBoolean("camesecond",false);
            if (lockType.contains("0")) {
                boolean fingerprintexists=fingerprintExists();
                // Clearing "keystring" before launching means that if onResume runs again before
                // the flags are reset, the else branch closes the activity instead of starting a
                // second verification.
                if (bfs & fingerprintexists) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("keystring", false);
                    editor.commit();
                    Intent verifyIntent = VerifyIntentHelper.getVerifyActivityIntent(OpenActivity.this,
                            this.getString(R.string.onyx_license));
                    // REORDER_TO_FRONT and CLEAR_TOP reuse an existing instance of the target
                    // activity rather than stacking another.
                    verifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    verifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(verifyIntent, VERIFY_REQUEST_CODE);
                }
                else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("keystring",true);
                    editor.putBoolean("camesecond",false);
                    editor.putString("lastpack",lastpname);
                    editor.commit();
                    finish();
                }
            }
            else if (lockType.contains("1")) {
                // With no saved pattern there is nothing to check, so access is granted and the
                // activity closes.
                if (!PatternLockUtils.hasPattern(this)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("keystring",true);
                    editor.putBoolean("camesecond",false);
                    editor.putString("lastpack",lastpname);
                    editor.commit();
                    finish();
                }
                else{
                    if (!confirmStarted) {
                        PatternLockUtils.confirmPatternIfHas(this);
                        confirmStarted = true;
                    }
                }
            }
            else if (lockType.contains("2")) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this);
                String storedPin = pref.getString("epass", "");
                // With no stored PIN the PIN lock is skipped the same way.
                if(storedPin.contentEquals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("keystring",true);
                    editor.putBoolean("camesecond",false);
                    editor.putString("lastpack",lastpname);
                    editor.commit();
                    finish();
                }
                else{
                    Intent numint = new Intent(this, NumLock.class);
                    numint.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    numint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(numint, 5892);
                }
            }
            else{
                // An unrecognized type also lets the user through.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keystring",true);
                editor.putBoolean("camesecond",false);
                editor.putString("lastpack",lastpname);
                editor.commit();
                finish();
            }
        } else {
            // A pending or failed pattern check from this instance closes it; after a failure,
            // onActivityResult has already launched a fresh instance to prompt again.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Request and result code",requestCode+" "+resultCode);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String firstpref = prefs.getString("first_preference", "");
        String secondpref = prefs.getString("second_preference", "");
        // result of the pattern confirmation
        if (requestCode == 19951208) {
            Boolean patternwrong = prefs.getBoolean("pattern_wrong_once", false);
            // Any result other than RESULT_OK relaunches the same intent, keeping the "lock_pname"
            // extra, and closes this instance, so the user is asked again.
            if (resultCode != RESULT_OK) {
                startActivity(getIntent());
                finish();
            } else {

                Log.e("openpackagename",""+lastpname);
                SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this);
                // Writing "store_pack_<name>" only when it is empty records the item as unlocked
                // until LockScreenReceiver wipes it.
                String storedPack = myprefs.getString("store_pack_"+lastpname, "");
                if (storedPack.contentEquals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("store_pack_"+lastpname, lastpname);
                    editor.commit();
                }
                Log.e("result code inside",""+(requestCode + resultCode));
                confirmStarted = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keystring",true);
                editor.putBoolean("camesecond",false);
                editor.putString("lastpack",lastpname);
                editor.commit();
                finish();
            }
        }

        // NumLock returns RESULT_OK only after a correct PIN. A cancel from its fallback rule also
        // lands in the else branch and restarts the flow.
        if (requestCode == 5892) {

            if (resultCode == RESULT_OK) {
                confirmStarted = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keystring",true);
                editor.putBoolean("camesecond",false);
                editor.putString("lastpack",lastpname);
                editor.commit();
                SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this);
                String storedPack = myprefs.getString("store_pack_"+lastpname, "");
                if (storedPack.contentEquals("")) {
                    SharedPreferences.Editor packEditor = prefs.edit();
                    packEditor.putString("store_pack_"+lastpname, lastpname);
                    packEditor.commit();
                }
                finish();
            }
            else {
                startActivity(getIntent());
                finish();
                // Shown even when the cancel came from NumLock's fallback rule rather than a
                // mistyped PIN.
                Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == VERIFY_REQUEST_CODE) {
            // Fingerprint verification gets the same success and failure handling as the pattern
            // and PIN checks.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keystring", true);
                editor.putBoolean("camesecond", false);
                editor.putString("lastpack",lastpname);
                editor.commit();
                SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(OpenActivity.this);
                String storedPack = myprefs.getString("store_pack_"+lastpname, "");
                if (storedPack.contentEquals("")) {
                    SharedPreferences.Editor packEditor = prefs.edit();
                    packEditor.putString("store_pack_"+lastpname, lastpname);
                    packEditor.commit();
                }
                finish();
            } else {
                startActivity(getIntent());
                finish();
            }
        }
        // Any other request code simply closes the activity.
        if((!(requestCode == 19951208))&(!(requestCode == VERIFY_REQUEST_CODE))&(!(requestCode == 5892)))
        {
            finish();
        }
    }

    /**
     * Uses the same file-existence test as the other lock classes, resolved against this
     * activity's files directory.
     */
    private boolean fingerprintExists() {
        mEnrolledFile = getFileStreamPath("enrolled_enrollment_metric.bin");
        return mEnrolledFile.exists();
    }


    /**
     * Ignoring Back keeps the gate from being skipped.
     */
    @Override
    public void onBackPressed() {
        //Do nothing

    }
}
