// Stand-in for MPAndroidChart's BarChart: a view that draws one bar per entry of its data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars are scaled between the left axis' minimum and maximum (the data's own range when none is
 * set, or when auto scaling is on) and grow from the zero line. The stand-in has no gestures,
 * highlights or marker views.
 */
public class BarChart extends ViewGroup {

    private static final String TAG = "BarChart";
    private static final float AXIS_TEXT_DP = 10f;

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private String mDescription = "Description";
    private int mDescriptionColor = Color.BLACK;
    private int mMaxVisibleCount = 100;
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    private boolean mAutoScaleMinMax = false;
    private boolean mTouchEnabled = true;
    private boolean mLogEnabled = false;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(BarData data) {
        mData = data;
        if (mLogEnabled) {
            Log.i(TAG, "Data set with " + data.getDataSet().getEntries().size() + " entries");
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Text drawn at the bottom right; empty draws none. */
    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    /** Values are drawn only while the chart has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** A light full-height column behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Values above the bar's end, or inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** When on, the y range follows the data and the axes' set minimum and maximum are ignored. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    /** When off, touches pass through the chart. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    // No gestures, highlights or marker views in the stand-in: these settings change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    /** Reveals the bars from left to right over durationX ms and grows them over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animX = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
        animX.addUpdateListener(a -> {
            mPhaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
        ValueAnimator animY = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
        animY.addUpdateListener(a -> {
            mPhaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        mPhaseX = 0f;
        mPhaseY = 0f;
        animX.start();
        animY.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float textSize = AXIS_TEXT_DP * dp;
        mContent.set(getPaddingLeft() + 4 * dp, getPaddingTop() + 4 * dp,
                getWidth() - getPaddingRight() - 4 * dp, getHeight() - getPaddingBottom() - 4 * dp);
        BarDataSet set = mData == null ? null : mData.getDataSet();
        boolean legend = set != null && set.getLabel() != null && !set.getLabel().isEmpty();
        if (legend) {
            mContent.bottom -= Math.max(mLegend.getFormSize(), mLegend.getTextSize()) * dp + 4 * dp;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mContent.bottom -= textSize + 4 * dp;
        }
        mPaint.setTextSize(textSize);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            mContent.left += mPaint.measureText("-0.00") + 4 * dp;
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            mContent.right -= mPaint.measureText("-0.00") + 4 * dp;
        }
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }
        if (set == null) {
            return;
        }
        List<BarEntry> entries = set.getEntries();
        int count = Math.max(1, Math.max(entries.size(), mData.getXVals().size()));
        float dataMin = 0f;
        float dataMax = 0f;
        for (BarEntry e : entries) {
            dataMin = Math.min(dataMin, e.getVal());
            dataMax = Math.max(dataMax, e.getVal());
        }
        drawYAxis(canvas, mAxisLeft, true, dataMin, dataMax, textSize);
        drawYAxis(canvas, mAxisRight, false, dataMin, dataMax, textSize);
        float slot = mContent.width() / count;
        drawXAxis(canvas, count, slot, textSize);

        float min = mAutoScaleMinMax ? dataMin : mAxisLeft.getAxisMinimum(dataMin);
        float max = mAutoScaleMinMax ? dataMax : mAxisLeft.getAxisMaximum(dataMax);
        float zero = toY(0f, min, max);
        float space = slot * set.getBarSpace() / 2f;
        int shown = (int) Math.ceil(count * mPhaseX);
        boolean values = mData.isDrawValuesEnabled() && count < mMaxVisibleCount;
        canvas.save();
        canvas.clipRect(mContent);
        mPaint.setStyle(Paint.Style.FILL);
        for (BarEntry e : entries) {
            int i = e.getXIndex();
            if (i >= shown) {
                continue;
            }
            float left = mContent.left + i * slot + space;
            float right = mContent.left + (i + 1) * slot - space;
            if (mDrawBarShadow) {
                mPaint.setColor(Color.argb(40, 0, 0, 0));
                canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
            }
            float end = toY(e.getVal() * mPhaseY, min, max);
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left, Math.min(end, zero), right, Math.max(end, zero), mPaint);
            if (values) {
                drawValue(canvas, e.getVal(), (left + right) / 2f, end, e.getVal() >= 0, dp);
            }
        }
        canvas.restore();
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mContent, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(null);
        if (legend) {
            float form = mLegend.getFormSize() * dp;
            float top = getHeight() - getPaddingBottom() - 4 * dp - Math.max(form, mLegend.getTextSize() * dp);
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(mContent.left, top, mContent.left + form, top + form, mPaint);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(mLegend.getTextSize() * dp);
            canvas.drawText(set.getLabel(), mContent.left + form + mLegend.getXEntrySpace() * dp,
                    top + mLegend.getTextSize() * dp * 0.85f, mPaint);
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setColor(mDescriptionColor);
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - 4 * dp,
                    getHeight() - getPaddingBottom() - 4 * dp, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** Y position of value v on an axis from min to max, clamped to the content area. */
    private float toY(float v, float min, float max) {
        float range = max > min ? max - min : 1f;
        float share = (Math.max(min, Math.min(max, v)) - min) / range;
        return mContent.bottom - share * mContent.height();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left, float dataMin, float dataMax, float textSize) {
        if (!axis.isEnabled()) {
            return;
        }
        float min = mAutoScaleMinMax ? dataMin : axis.getAxisMinimum(dataMin);
        float max = mAutoScaleMinMax ? dataMax : axis.getAxisMaximum(dataMax);
        int n = axis.getLabelCount();
        mPaint.setStrokeWidth(1f);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(axis.getTypeface());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < n; i++) {
            float value = min + i * (max - min) / (n - 1);
            float y = toY(value, min, max);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(String.format("%.2f", value), left ? mContent.left - 4 : mContent.right + 4,
                        y + textSize / 3f, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.DKGRAY);
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, int count, float slot, float textSize) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStrokeWidth(1f);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = mData.getXVals();
        int step = Math.max(1, (int) Math.ceil((mPaint.measureText("000") + textSize) / slot));
        for (int i = 0; i < count; i++) {
            float x = mContent.left + (i + 0.5f) * slot;
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled() && i < labels.size() && i % step == 0) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(labels.get(i), x, mContent.bottom + textSize + 2, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.DKGRAY);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawValue(Canvas canvas, float value, float x, float end, boolean positive, float dp) {
        float size = mData.getValueTextSize() * dp;
        mPaint.setTextSize(size);
        mPaint.setTypeface(mData.getValueTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mDrawValueAboveBar ? Color.DKGRAY : Color.WHITE);
        boolean outward = positive == mDrawValueAboveBar;
        canvas.drawText(String.format("%.1f", value), x, outward ? end - 3 * dp : end + size + 3 * dp / 2, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(null);
    }
}
