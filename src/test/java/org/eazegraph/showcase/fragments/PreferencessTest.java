/*
 * The Preferencess screen shows a list whose first two rows open single-choice dialogs for
 * "first_preference" and "second_preference", and each dialog stores the chosen index as a string.
 * A dialog opens checked at the stored value, so a preset "1" for the second row and nothing for
 * the first give checked positions 1 and 0.
 */
package org.eazegraph.showcase.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencessTest {

    @Test
    public void choiceDialogsStoreFirstAndSecondPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("second_preference", "1").commit();
        Preferencess a = Robolectric.buildActivity(Preferencess.class).setup().get();
        // Lets the preference fragment build its list before any row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.getFragmentManager().findFragmentById(R.id.content).getView().findViewById(android.R.id.list);
        String[] titles = {"First Preference", "Second Preference"};
        String[] keys = {"first_preference", "second_preference"};
        // Row 0 goes from checked 0 to choice 1; row 1 goes from the preset 1 to choice 2.
        int[] before = {0, 1}, chosen = {1, 2};
        for (int row = 0; row < 2; row++) {
            list.performItemClick(null, row, row);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(titles[row], shadowOf(dialog).getTitle().toString());
            assertEquals(before[row], dialog.getListView().getCheckedItemPosition());
            shadowOf(dialog).clickOnItem(chosen[row]);
            assertEquals(String.valueOf(chosen[row]), prefs.getString(keys[row], ""));
        }
    }
}
