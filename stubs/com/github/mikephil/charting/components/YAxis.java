// Stand-in for MPAndroidChart's YAxis: a value axis with its range and label count.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int mLabelCount = 6;
    private Float mAxisMinimum;
    private Float mAxisMaximum;

    /** Number of labels and grid lines, at even steps from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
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

    /** The set minimum, or dataMin when none is set. */
    public float getAxisMinimum(float dataMin) {
        return mAxisMinimum != null ? mAxisMinimum : dataMin;
    }

    /** The set maximum, or dataMax when none is set. */
    public float getAxisMaximum(float dataMax) {
        return mAxisMaximum != null ? mAxisMaximum : dataMax;
    }
}
