// Stand-in for MPAndroidChart's BarData: the x labels, one bar data set and how values are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class BarData {

    private final List<String> mXVals;
    private final BarDataSet mDataSet;
    private float mValueTextSize = 10f;
    private Typeface mValueTypeface;
    private boolean mDrawValues = true;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    /** Size of the value texts, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
