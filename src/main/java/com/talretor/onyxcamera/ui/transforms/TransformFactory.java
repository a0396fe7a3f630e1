/*
 * One method keyed by view and preview sizes; the two implementations here either cover the view
 * or fit inside it.
 */
package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/**
 * Makes a Matrix that relates a camera preview of one size to a view of another, either as the
 * TextureView's transform or to map preview points into view coordinates.
 */
public interface TransformFactory {
    Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight);
}
