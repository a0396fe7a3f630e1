/*
 * Supplies a list of camera areas on demand; CenterAreaGenerator builds one fixed area.
 */
package com.talretor.onyxcamera.ui;

import android.hardware.Camera;

import java.util.List;

/**
 * Makes the camera areas (focus or metering) for Camera.Parameters, in the camera's -1000..1000
 * coordinates.
 */
public interface AreaGenerator {
    List<Camera.Area> generate();
}
