/*
 * Builds the preview-to-view matrix in three post-applied steps: a shift and rotation that put the
 * rotated frame at the origin, an even scale that makes it cover the view, and a centring shift.
 */
package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/**
 * Maps points of the camera preview (in the camera's own, unrotated coordinates) to the view that
 * shows the preview rotated by the display orientation and center-cropped: scaled evenly until it
 * covers the view, with the overflow split between both sides.
 */
public class CenterCropPreviewToViewTransformFactory extends AbstractTransformFactory {
    private int displayOrientation = 0;

    public CenterCropPreviewToViewTransformFactory(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int cameraWidth, int cameraHeight) {
        Matrix matrix = new Matrix();

        // Shift the frame so that the rotation lands it in positive coordinates.
        int orientation = ((displayOrientation % 360) + 360) % 360;
        if (orientation == 90) {
            // At 90 degrees a 640x480 frame is moved up by 480, and the clockwise turn maps (x, y)
            // to (480 - y, x), filling 0..480 by 0..640.
            matrix.postTranslate(0, -cameraHeight);
        } else if (orientation == 180) {
            matrix.postTranslate(-cameraWidth, -cameraHeight);
        } else if (orientation == 270) {
            matrix.postTranslate(-cameraWidth, 0);
        }
        matrix.postRotate(orientation);

        boolean quarterTurn = orientation == 90 || orientation == 270;
        float rotatedWidth = quarterTurn ? cameraHeight : cameraWidth;
        float rotatedHeight = quarterTurn ? cameraWidth : cameraHeight;

        // For that frame in a 1080x1920 view, scale is max(2.25, 3) = 3, so the 1440x1920 image is
        // shifted left by 180.
        float scale = Math.max(viewWidth / rotatedWidth, viewHeight / rotatedHeight);
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                (viewWidth - rotatedWidth * scale) / 2f,
                (viewHeight - rotatedHeight * scale) / 2f);

        return matrix;
    }
}
