// Stand-in for MPAndroidChart's BarDataSet: the bars' entries, label, colours and spacing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mBarSpace = 0.15f;
    private boolean mHighlightEnabled = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /** Share of each bar's slot left empty, in percent. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    /** Bar i takes colour i, starting again at the first colour past the end of the list. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }
}
