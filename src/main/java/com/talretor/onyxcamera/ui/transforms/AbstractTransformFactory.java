package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/**
 * Base of the transform factories.
 */
public abstract class AbstractTransformFactory implements TransformFactory {

    @Override
    public abstract Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight);
}
