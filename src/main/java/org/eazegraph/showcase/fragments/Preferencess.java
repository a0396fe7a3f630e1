/*
 * Shows a settings screen with two preferences, each opening a single-choice dialog over three
 * lock names. The activity only places MyPreferenceFragment into R.id.content. The fragment
 * inflates R.xml.settings and attaches click listeners to "first_preference" and
 * "second_preference". Tapping a dialog item commits its index, as a string, under that
 * preference's own key at once. Save and Cancel only close the dialog.
 */
package org.eazegraph.showcase.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.applock.R;

import java.util.ArrayList;
import java.util.List;

public class Preferencess extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pref_layout);
    getFragmentManager().beginTransaction().replace(R.id.content, new MyPreferenceFragment()).commit();
  }

  @Override
  public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
    return super.onPreferenceStartFragment(caller, pref);
  }

  /**
   * Always returns false, so this activity never claims a preference-tree click itself.
   */
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    return false;
  }

  public static class MyPreferenceFragment extends PreferenceFragment {

    /**
     * Each holds the name of the item last selected in its dialog, starting with the stored choice
     * when the dialog opens.
     */
    private String mCheckedItem1;

    private String mCheckedItem2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Load the preferences from an XML resource
      addPreferencesFromResource(R.xml.settings);
      // The stored value must parse as an integer from 0 to 2. The default "0" selects "Finger
      // Print Lock", and "2" selects "Number Lock".
      Preference firstPreference = findPreference("first_preference");
      firstPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

          final String[] list = {"Finger Print Lock", "Pattern Lock", "Number Lock"};

          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
          String val1 = prefs.getString("first_preference", "0");
          int checkedItemIndex = Integer.parseInt(val1);
          mCheckedItem1 = list[checkedItemIndex];
          // The Save button's text is built here, once, from the item that was stored before the
          // dialog opened.
          createAlertDialogBuilder().setTitle("First Preference").setSingleChoiceItems(list, checkedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The choice is saved on tap, not on Save, so pressing Cancel afterwards does not
              // undo it.
              mCheckedItem1 = list[which];
              mCheckedItems.add(list[which]);
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("first_preference", String.valueOf(which));
              editor.commit();

            }
          }).setNegativeButton("Cancel", new ButtonClickedListener("Cancel")).setPositiveButton("Save", new ButtonClickedListener(mCheckedItem1 + " has been chosen.")).show();

          // Returning false leaves the click unconsumed, so the preference's default click
          // handling can still run.
          return false;
        }
      });
      // Works like the first preference but reads and writes its own "second_preference" key.
      Preference secondPreference = findPreference("second_preference");
      secondPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

          final String[] list = {"Finger Print Lock", "Pattern Lock", "Number Lock"};

          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
          String val1 = prefs.getString("second_preference", "0");
          int checkedItemIndex = Integer.parseInt(val1);
          mCheckedItem2 = list[checkedItemIndex];
          createAlertDialogBuilder().setTitle("Second Preference").setSingleChoiceItems(list, checkedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mCheckedItem2 = list[which];
              mCheckedItems.add(list[which]);
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("second_preference", String.valueOf(which));
              editor.commit();

            }
          }).setNegativeButton("Cancel", new ButtonClickedListener("Cancel")).setPositiveButton("Save", new ButtonClickedListener(mCheckedItem2 + " has been chosen.")).show();

          return false;
        }
      });

    }

    /**
     * Every tap in either dialog appends a name, repeats included.
     */
    private List<String> mCheckedItems = new ArrayList<String>();

    private AlertDialog.Builder createAlertDialogBuilder() {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      return builder;
    }

    /**
     * Stores the text it was built with. Its onClick is empty, so the button just closes the
     * dialog.
     */
    private class ButtonClickedListener implements DialogInterface.OnClickListener {

      private CharSequence mShowWhenClicked;

      public ButtonClickedListener(CharSequence showWhenClicked)

      {
        mShowWhenClicked = showWhenClicked;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    }

  }
}
