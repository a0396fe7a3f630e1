// Stand-in for MPAndroidChart's Legend: a coloured form and the data set's label beside the chart.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public enum LegendForm {
        SQUARE
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mTextSize = 10f;
    private float mXEntrySpace = 6f;

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    /** Size of the form, in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    /** Size of the label text, in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    /** Space between the form and its label, in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
