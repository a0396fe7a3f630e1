// Stand-in for MPAndroidChart's AxisBase: what the chart draws for one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class AxisBase {

    protected boolean mEnabled = true;
    protected Typeface mTypeface;
    protected int mGridColor = Color.GRAY;
    protected boolean mDrawLabels = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }
}
