// Stand-in for MPAndroidChart's BarData: one bar data set; the stand-in draws no x labels or values.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class BarData {

    private final BarDataSet mDataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        // xVals is dropped here; MPAndroidChart keeps them as x labels.
        mDataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    // No value texts in the stand-in: these settings change nothing.
    public void setValueTextSize(float size) {
    }

    public void setValueTypeface(Typeface tf) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
