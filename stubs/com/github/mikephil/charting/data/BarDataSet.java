// Stand-in for MPAndroidChart's BarDataSet: the bars' entries, colours and spacing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mEntries;
    /**
     * Null until setColors, so getColor throws here; MPAndroidChart starts each set with a default
     * colour.
     */
    private List<Integer> mColors;
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
    }

    /** Share of each bar's slot left empty, in percent. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    /** Bar i takes colour i, starting again at the first colour past the end of the list. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    // No highlights in the stand-in: this setting changes nothing.
    public void setHighlightEnabled(boolean enabled) {
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
