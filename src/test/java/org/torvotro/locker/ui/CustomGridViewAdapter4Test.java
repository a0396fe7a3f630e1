/*
 * Checks, under Robolectric, how the grid adapter fills its cells: long package names come back
 * cut, and the lock image shows only for the item built with true. The second test passes a cell
 * made for the locked item back in as convertView, so a recycled view must drop the lock it
 * showed.
 */
package org.torvotro.locker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomGridViewAdapter4Test {

    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own activity, adapter and
     * parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomGridViewAdapter4 adapter = new CustomGridViewAdapter4(activity, R.layout.grid_app_cell,
            new ArrayList<>(Arrays.asList(
                    new Item3(new ColorDrawable(Color.RED), "com.example.averylongname", 3, true, 0),
                    new Item3(new ColorDrawable(Color.BLUE), "com.example.notes1", 3, false, 1))));
    private final GridView parent = new GridView(activity);

    @Test
    public void cellCutsTitleAndShowsLockWhenLocked() {
        View locked = adapter.getView(0, null, parent), unlocked = adapter.getView(1, null, parent);
        // Both names exceed 16 characters and keep only their first 16 plus three dots, e.g.
        // "com.example.averylongname" becomes "com.example.aver...".
        assertEquals("com.example.aver...", ((TextView) locked.findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lockimage).getVisibility());
        assertEquals("com.example.note...", ((TextView) unlocked.findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.GONE, unlocked.findViewById(R.id.lockimage).getVisibility());
    }

    @Test
    public void cellReusedFromALockedAppHidesTheLock() {
        View reused = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals(View.GONE, reused.findViewById(R.id.lockimage).getVisibility());
    }
}
