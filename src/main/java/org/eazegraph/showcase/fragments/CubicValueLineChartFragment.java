/*
 * Loads the asset's entries each time the view is created, keeps only their y-values in a float
 * array, and hands them to a private View that does all drawing in onDraw. Each draw rescales to
 * the current size, so the chart follows layout changes without extra state.
 */
package org.eazegraph.showcase.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.FileUtils;

import java.util.List;

/**
 * Shows the values of the all_up.txt chart asset as a cubic (smooth) value line chart.
 */
public class CubicValueLineChartFragment extends ChartFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each BarEntry's getVal becomes one point, and entry order decides left-to-right order.
        List<BarEntry> entries = FileUtils.loadBarEntriesFromAssets(getActivity().getAssets(), "all_up.txt");
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getVal();
        }
        return new CubicValueLineChart(getActivity(), values);
    }

    /**
     * Draws a smooth line through the values, evenly spaced across the view and scaled between
     * their minimum and maximum, and fills the area beneath it.
     */
    static class CubicValueLineChart extends View {

        private final float[] mValues;
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CubicValueLineChart(Context context, float[] values) {
            super(context);
            mValues = values;
            float dp = getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.parseColor("#3B444B"));
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(3 * dp);
            mLinePaint.setColor(Color.parseColor("#62d9c7"));
            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setColor(Color.parseColor("#4062d9c7"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int n = mValues.length;
            // One point has no segment to draw, and with n - 1 at zero the x spacing below would
            // divide by zero.
            if (n < 2) {
                return;
            }
            float pad = 16 * getResources().getDisplayMetrics().density;
            // A 16dp margin on every side keeps the stroke inside the view.
            float left = pad, top = pad, width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
            float min = mValues[0], max = mValues[0];
            for (float v : mValues) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            // A flat series gets range 1, so every point sits on the bottom edge instead of
            // dividing by zero.
            float range = max > min ? max - min : 1f;
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                // With five values and a 400px drawing width, x runs left + 0, 100, 200, 300, 400.
                xs[i] = left + width * i / (n - 1);
                // Screen y grows downward, so the maximum lands at top and the minimum at top +
                // height.
                ys[i] = top + height - height * (mValues[i] - min) / range;
            }
            // Catmull-Rom spline through every point, drawn as cubic Bezier segments.
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int i = 0; i < n - 1; i++) {
                // At the ends the missing neighbour is replaced by the end point itself, so the
                // first and last tangents use only one side.
                int prev = Math.max(0, i - 1), next = Math.min(n - 1, i + 2);
                line.cubicTo(xs[i] + (xs[i + 1] - xs[prev]) / 6f, ys[i] + (ys[i + 1] - ys[prev]) / 6f,
                        xs[i + 1] - (xs[next] - xs[i]) / 6f, ys[i + 1] - (ys[next] - ys[i]) / 6f,
                        xs[i + 1], ys[i + 1]);
            }
            // The fill copies the curve and closes it along the bottom edge, then the line is
            // drawn over it so the stroke stays on top.
            Path area = new Path(line);
            area.lineTo(xs[n - 1], top + height);
            area.lineTo(xs[0], top + height);
            area.close();
            canvas.drawPath(area, mFillPaint);
            canvas.drawPath(line, mLinePaint);
        }
    }
}
