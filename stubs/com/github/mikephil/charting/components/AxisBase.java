// Stand-in for MPAndroidChart's AxisBase: an axis' grid lines; labels and axis lines are not drawn.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class AxisBase {

    protected int mGridColor = Color.GRAY;
    protected boolean mDrawGridLines = true;

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /**
     * setEnabled(false) leaves the grid lines drawn here; MPAndroidChart draws nothing for a
     * disabled axis.
     */
    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    // No labels or axis lines in the stand-in: these settings change nothing.
    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface tf) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
