/*
 * Makes a grid lay out every row at once by replacing only the height it is measured with; the
 * width spec passes through unchanged.
 */
package org.torvotro.locker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, so every row is measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        // A scrolling parent passes an UNSPECIFIED height, under which GridView measures a single
        // row; AT_MOST with the maximal size makes it add up all rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
