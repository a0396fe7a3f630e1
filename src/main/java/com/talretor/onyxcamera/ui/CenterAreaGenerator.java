/*
 * Builds one square focus or metering area of fixed weight, sized by the fraction given at
 * construction, so generate returns an equal new list on every call.
 */
package com.talretor.onyxcamera.ui;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * One area centred on the sensor whose sides are the given share of the sensor's sides; 0.05
 * gives a square from -50 to 50 in the camera's -1000..1000 coordinates.
 */
public class CenterAreaGenerator implements AreaGenerator {

    private static final int AREA_WEIGHT = 1000;

    private final double fraction;

    public CenterAreaGenerator(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public List<Camera.Area> generate() {
        // Clamped to 1..1000: fraction 0 gives a 2-unit square, and 2.0 gives the whole
        // -1000..1000 field.
        int halfSide = Math.max(1, Math.min(1000, (int) Math.round(1000 * fraction)));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(new Rect(-halfSide, -halfSide, halfSide, halfSide), AREA_WEIGHT));
        return areas;
    }
}
