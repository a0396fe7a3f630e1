/*
 * Builds a matrix mapping camera-frame coordinates into the view. It shifts the frame, rotates it
 * by displayOrientation, stretches it with camera width and height swapped, then lifts it by a
 * third of the view height.
 */
package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

public class UpperThirdCameraToViewTransformFactory extends AbstractTransformFactory {
    private int displayOrientation = 0;

    public UpperThirdCameraToViewTransformFactory(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int cameraWidth, int cameraHeight) {
        Matrix matrix = new Matrix();

        // Shifting first makes the rotated frame land in positive coordinates: at 90 on a
        // 1920x1080 frame, corner (1920, 0) moves to (1920, -1080) and then rotates to (1080,
        // 1920).
        if (displayOrientation == 90 || displayOrientation == -270) {
            matrix.postTranslate(0, -cameraHeight);
        } else if (displayOrientation == 270 || displayOrientation == -90) {
            matrix.postTranslate(-cameraWidth, 0);
        }

        matrix.postRotate(displayOrientation);

        matrix.postScale(
                viewWidth / (float) cameraHeight,
                viewHeight / (float) cameraWidth);

        matrix.postTranslate(0, -viewHeight / 3.f);

        return matrix;
    }
}
