/*
 * Sets a pattern in SetPatternActivity, then unlocks ConfirmPatternActivity with it, drawing by
 * feeding touch events to the pattern view. Setting takes the same drawing twice, each followed by
 * the right button; confirming finishes the activity only for the stored pattern.
 */
package me.zhanghai.patternlock.sample.app;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zhanghai.android.patternlock.R;
import me.zhanghai.patternlock.sample.util.PatternLockUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternActivitiesTest {

    /** Drags a finger through the cells (0..8, row by row). */
    private static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.pl_pattern);
        // Width of one of the three columns inside the padding. With a width of 300 and no padding
        // each column is 100 wide, so cell 5 (column 2, row 1) is hit at x = 250 and y = 1.5 row
        // heights.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            // The first point goes down and the rest move; event times 0, 1, 2 and so on keep the
            // sequence ordered.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
        // Runs any work the view posted before the next step.
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void drawnPatternIsStoredAndConfirmed() {
        SetPatternActivity set = start(SetPatternActivity.class);
        assertFalse(PatternLockUtils.hasPattern(set));
        draw(set, 0, 1, 2, 5);
        set.findViewById(R.id.pl_right_button).performClick();
        draw(set, 0, 1, 2, 5);
        set.findViewById(R.id.pl_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(PatternLockUtils.hasPattern(set));

        ConfirmPatternActivity confirm = start(ConfirmPatternActivity.class);
        draw(confirm, 0, 3, 6, 7);
        // A different pattern leaves the activity open.
        assertFalse(confirm.isFinishing());
        draw(confirm, 0, 1, 2, 5);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
