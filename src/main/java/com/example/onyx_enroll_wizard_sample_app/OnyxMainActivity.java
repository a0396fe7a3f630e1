/*
 * Shows a three-row menu to enrol, validate or clear a fingerprint, plus buttons that clear the
 * pattern, remove the number lock and open the preferences. Enrol and validate start the capture
 * screens for a result, passing the licence string. Only the validate result is read back, and it
 * is forwarded to ValidationResultActivity as a boolean. Clearing the fingerprint deletes the
 * enrolled-metric file, which is all VerifyActivity looks at, so a later validate finds no
 * enrolled template and reports no match.
 */
package com.example.onyx_enroll_wizard_sample_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.applock.R;
import com.talretor.onyx.verify.OnyxCaptureActivity;
import com.talretor.onyx.verify.VerifyIntentHelper;
import com.talretor.onyx.wizardroid.enrollwizard.SelfEnrollIntentHelper;
import com.talretor.onyxlibrary.user.ValidationResultActivity;
import com.talretor.onyxlibrary.util.MainMenuAdapter;
import com.talretor.onyxlibrary.util.SetVdot;
import com.talretor.onyxlibrary.util.VerifyConsts;

import java.util.ArrayList;

import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import org.eazegraph.showcase.fragments.Preferencess;

/**
 * Settings screen: enrol, validate or clear the fingerprint, clear the pattern or the number lock,
 * and open the preferences.
 */
public class OnyxMainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Each request code marks which screen returned in onActivityResult; no branch there handles
     * the enrol code, so the enrol result is ignored.
     */
    private static final int ENROLL_REQUEST_CODE = 20342;
    private static final int VERIFY_REQUEST_CODE = 1337;
    /**
     * Reassigned on every onCreate, so it holds the most recently created instance of this
     * activity.
     */
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onyx_main);
        fa = this;

        // The adapter picks each row's icon by these texts, in this order.
        ArrayList<String> menu = new ArrayList<String>();
        menu.add(getString(R.string.array_main_menu_enroll));
        menu.add(getString(R.string.array_main_menu_validate));
        menu.add(getString(R.string.array_main_menu_clear_enrollment));
        ListView menuList = (ListView) findViewById(R.id.main_menu_list);
        menuList.setAdapter(new MainMenuAdapter(this, R.layout.row_main_menu, menu));
        menuList.setOnItemClickListener(this);

        findViewById(R.id.main_clear_pattern).setOnClickListener(this);
        findViewById(R.id.main_clear_number_lock).setOnClickListener(this);
        findViewById(R.id.main_preferences).setOnClickListener(this);
        SetVdot.setVdot(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order in which the rows were added in onCreate; moving a row there
        // means moving its case here.
        switch (position) {
            case 0:
                Intent enrollIntent = new SelfEnrollIntentHelper().getSelfEnrollIntent(this, getString(R.string.onyx_license));
                startActivityForResult(enrollIntent, ENROLL_REQUEST_CODE);
                break;
            case 1:
                Intent verifyIntent = VerifyIntentHelper.getVerifyActivityIntent(this, getString(R.string.onyx_license));
                startActivityForResult(verifyIntent, VERIFY_REQUEST_CODE);
                break;
            case 2:
                // deleteFile returns false when nothing is enrolled, and that result is not
                // checked.
                deleteFile(OnyxCaptureActivity.ENROLLED_METRIC_FILE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_clear_pattern:
                PatternLockUtils.clearPattern(this);
                break;
            case R.id.main_clear_number_lock:
                // commit writes synchronously, so the number lock is gone before the click
                // returns.
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("epass").commit();
                break;
            case R.id.main_preferences:
                startActivity(new Intent(this, Preferencess.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished comparison carries the match extra; a refused licence has no outcome.
        if (requestCode == VERIFY_REQUEST_CODE && data != null && data.hasExtra(VerifyConsts.VERIFICATION_MATCH_RESULT)) {
            Intent resultIntent = new Intent(this, ValidationResultActivity.class);
            // isVerified is true only when the screen returned RESULT_OK and the extra itself is
            // true; VerifyActivity's no-match reply, RESULT_CANCELED with false, gives false.
            resultIntent.putExtra("isVerified", resultCode == RESULT_OK
                    && data.getBooleanExtra(VerifyConsts.VERIFICATION_MATCH_RESULT, false));
            startActivity(resultIntent);
        }
    }
}
