/*
 * Shows a verification result. The activity hosts ValidationResultFragment and fills in the
 * version label. On each resume the fragment reads "isVerified" from the activity's intent and
 * takes the user name and picture path from default shared preferences. It then sets the title and
 * shows either the success layout or the fail layout. The main menu item navigates up to the
 * parent activity.
 */
package com.talretor.onyxlibrary.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretor.android.verifylibrary.R;
import com.talretor.bitmapformatterlibrary.BitmapFormatter;
import com.talretor.onyxlibrary.util.SetVdot;

import java.io.File;

public class ValidationResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame_layout);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new ValidationResultFragment())
                    .commit();
        }
        // Runs after setContentView because it looks up the version view inside this layout.
        SetVdot.setVdot(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.validation_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The main menu item navigates up to the parent activity.
        boolean isHandled;
        int id = item.getItemId();
        if (R.id.action_main_menu == id) {
            NavUtils.navigateUpFromSameTask(this);
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * A fragment containing a simple view.
     */
    public static class ValidationResultFragment extends Fragment implements View.OnClickListener {
        private static final String TAG = "ValidationResultFragment";

        private ImageView mUserPic = null;
        private TextView mUserName = null;
        private Uri imageUri = null;
        /**
         * Stays false when the intent has no "isVerified" extra, so a missing result shows the
         * failure screen.
         */
        private Boolean mVerify = false;
        private RelativeLayout successLayout = null;
        private RelativeLayout failLayout = null;
        /**
         * The host activity, captured in onCreateView and later used for the BitmapFormatter and
         * the Toast.
         */
        private Context mContext;

        public ValidationResultFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            mContext = this.getActivity();
            View rootView = inflater.inflate(R.layout.fragment_validation_result, container, false);
            mUserName = (TextView) rootView.findViewById(R.id.fragment_validation_result_user_name);
            mUserPic = (ImageView) rootView.findViewById(R.id.fragment_validation_result_image);
            successLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_validation_result_success_ui);
            // Their starting visibility comes from the layout; onResume only ever makes one of
            // them visible.
            failLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_validation_result_fail_ui);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Without the extra, mVerify keeps its previous value.
            if (this.getActivity().getIntent().hasExtra("isVerified")) {
                mVerify = this.getActivity().getIntent().getBooleanExtra("isVerified", false);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            // With no saved path the Uri is empty, so the check below skips the picture and the
            // layout's own image stays.
            imageUri = Uri.parse(prefs.getString("IMAGE_PATH", ""));
            // Uses the text_user_name string resource when no name is saved.
            mUserName.setText(prefs.getString("USER_NAME", getDefaultUserName()));
            if (!"".equalsIgnoreCase(imageUri.toString())) {
                // A saved path whose file is gone falls back to the onyx_embossed drawable and a
                // toast.
                if (new File(imageUri.getPath()).exists()) {
                    BitmapFormatter formatter = new BitmapFormatter(mContext, imageUri);
                    // Loads the saved picture into the image view at 300 by 300.
                    formatter.setImage(mUserPic, 300, 300, true);
                } else {
                    Log.e(TAG, imageUri.getPath() + " does not exist.");
                    Toast.makeText(mContext, "Selected image not found.", Toast.LENGTH_SHORT).show();
                    mUserPic.setImageDrawable(getResources().getDrawable(R.drawable.onyx_embossed));
                }
            }

            // Set the screen based on the validation result
            if (mVerify) {
                this.getActivity().setTitle(R.string.fragment_validation_result_success);
                successLayout.setVisibility(View.VISIBLE);
            } else {
                this.getActivity().setTitle(R.string.fragment_validation_result_fail);
                failLayout.setVisibility(View.VISIBLE);
            }
        }

        private String getDefaultUserName() {
            return this.getActivity().getResources().getString(R.string.text_user_name);
        }

        @Override
        public void onClick(View v) {
        }

    }
}
