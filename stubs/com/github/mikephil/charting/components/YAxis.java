// Stand-in for MPAndroidChart's YAxis: a value axis with its range and grid line count.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int mLabelCount = 6;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 1f;

    /** Number of grid lines, at even steps from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        // force is ignored; MPAndroidChart keeps exactly count labels only when force is true.
        mLabelCount = Math.max(2, count);
    }

    public void setAxisMinValue(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaximum = max;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
