// Stand-in for MPAndroidChart's XAxis: the axis along the bars, which the stand-in does not draw.
package com.github.mikephil.charting.components;

/**
 * Its grid lines are never drawn here, unlike in MPAndroidChart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }
}
