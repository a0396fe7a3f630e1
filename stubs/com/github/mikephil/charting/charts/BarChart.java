// Stand-in for MPAndroidChart's BarChart: a view that draws one bar per entry of its data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars are scaled between the left axis' minimum and maximum and grow from the zero line, over
 * the left axis' grid lines. The stand-in draws no x axis, axis labels or lines, legend,
 * description, values, shadows, borders or grid background, and has no gestures or highlights.
 */
public class BarChart extends ViewGroup {

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * In this stub this only stores the data, so bars scale to the left axis' set minimum and
     * maximum (0 to 1 unless set) and larger values are clamped; MPAndroidChart fits the axes to
     * the data unless they are set.
     */
    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * The right axis is never read when drawing here, so its grid lines never appear;
     * MPAndroidChart draws them unless turned off.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    // Features the stand-in does not draw or handle: these settings change nothing.
    public void setDescription(String desc) {
    }

    public void setDescriptionColor(int color) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setLogEnabled(boolean enabled) {
    }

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
        animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPhaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator animY = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
        animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPhaseY = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseX = 0f;
        mPhaseY = 0f;
        animX.start();
        animY.start();
    }

    /**
     * Children are left unlaid out in this stub; MPAndroidChart's Chart lays each child over the
     * chart's whole bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        mContent.set(getPaddingLeft() + 4 * dp, getPaddingTop() + 4 * dp,
                getWidth() - getPaddingRight() - 4 * dp, getHeight() - getPaddingBottom() - 4 * dp);
        if (mData == null || mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        if (mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            int n = mAxisLeft.getLabelCount();
            for (int i = 0; i < n; i++) {
                float y = mContent.bottom - i * mContent.height() / (n - 1);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        BarDataSet set = mData.getDataSet();
        List<BarEntry> entries = set.getEntries();
        int count = Math.max(1, entries.size());
        float slot = mContent.width() / count;
        float space = slot * set.getBarSpace() / 2f;
        float zero = toY(0f);
        int shown = (int) Math.ceil(count * mPhaseX);
        for (BarEntry e : entries) {
            int i = e.getXIndex();
            if (i >= shown) {
                continue;
            }
            float left = mContent.left + i * slot + space;
            float right = mContent.left + (i + 1) * slot - space;
            float end = toY(e.getVal() * mPhaseY);
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left, Math.min(end, zero), right, Math.max(end, zero), mPaint);
        }
    }

    /** Y position of value v on the left axis, clamped to the content area. */
    private float toY(float v) {
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        float range = max > min ? max - min : 1f;
        float share = (Math.max(min, Math.min(max, v)) - min) / range;
        return mContent.bottom - share * mContent.height();
    }
}
