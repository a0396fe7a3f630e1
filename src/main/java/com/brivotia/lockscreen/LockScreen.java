/*
 * Builds a keypad from LockGridValues, collects the typed digits in mEntry and, on submit, routes
 * the entry to the hosting activity through IPINDialogListener. Every key shares this fragment as
 * its click listener, and keys are told apart only by their tag. After each click the text view is
 * redrawn from mEntry. The hosting activity must implement the listener, and the arguments set by
 * newInstance must be present before any click.
 */
package com.brivotia.lockscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.applock.R;

/**
 * The PIN keypad. Its keys come from LockGridValues in their order: digits add to the entry, "<"
 * deletes the last digit and "OK" submits. In check mode the entry is compared with the PIN held by
 * LockScreenController; in setup mode it is handed to onPINSetup. The hosting activity gets the
 * calls.
 */
public class LockScreen extends Fragment implements View.OnClickListener {

    public interface IPINDialogListener {
        void onPINSetup(String pinValue);

        void onPINEntered();

        void onWrongEntry();
    }

    static final String TAG = "lock_screen";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SHOW_DIGITS = "showDigits";
    private static final String ARG_CHECK_MODE = "checkMode";

    /**
     * Digits typed since the last submit; emptied after each submit, whatever its outcome.
     */
    private final StringBuilder mEntry = new StringBuilder();
    private TextView mPinView;

    /**
     * The three settings travel as fragment arguments, so they are read back from getArguments on
     * every click rather than kept in fields.
     */
    static LockScreen newInstance(String title, boolean showDigits, boolean checkMode) {
        LockScreen lockScreen = new LockScreen();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_SHOW_DIGITS, showDigits);
        args.putBoolean(ARG_CHECK_MODE, checkMode);
        lockScreen.setArguments(args);
        return lockScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_screen_keypad, container, false);
        ((TextView) view.findViewById(R.id.lock_title)).setText(getArguments().getString(ARG_TITLE));
        mPinView = (TextView) view.findViewById(R.id.lock_pin);
        GridLayout grid = (GridLayout) view.findViewById(R.id.lock_grid);
        for (String[] key : LockGridValues.gridValues) {
            Button button = (Button) inflater.inflate(R.layout.lock_screen_key, grid, false);
            button.setText(key[0]);
            // The tag holds the key's type (key[1]), which onClick uses to tell digits, back and
            // submit apart; a digit appends its label (key[0]).
            button.setTag(key[1]);
            button.setOnClickListener(this);
            grid.addView(button);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        String type = (String) v.getTag();
        if (LockGridValues.NUMBER_TYPE.equals(type)) {
            mEntry.append(((Button) v).getText());
        } else if (LockGridValues.BACK_TYPE.equals(type)) {
            if (mEntry.length() > 0) {
                mEntry.deleteCharAt(mEntry.length() - 1);
            }
        } else if (LockGridValues.SUBMIT_TYPE.equals(type) && mEntry.length() > 0) {
            submit(mEntry.toString());
            mEntry.setLength(0);
        }
        showEntry();
    }

    private void submit(String pin) {
        IPINDialogListener listener = (IPINDialogListener) getActivity();
        // If no PIN has been set, getPIN returns null and equals is false, so every checked entry
        // goes to onWrongEntry.
        if (!getArguments().getBoolean(ARG_CHECK_MODE)) {
            listener.onPINSetup(pin);
        } else if (pin.equals(LockScreenController.getPIN())) {
            listener.onPINEntered();
        } else {
            listener.onWrongEntry();
        }
    }

    private void showEntry() {
        if (getArguments().getBoolean(ARG_SHOW_DIGITS)) {
            mPinView.setText(mEntry);
        } else {
            // Masks with one bullet per digit: a new char array is all '\0', which replace turns
            // into bullets, so three digits show three bullets.
            mPinView.setText(new String(new char[mEntry.length()]).replace('\0', '\u25CF'));
        }
    }
}
