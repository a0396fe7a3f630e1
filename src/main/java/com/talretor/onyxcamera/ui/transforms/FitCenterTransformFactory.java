/*
 * Produces only a scale and a shift: the scale is the smaller of the two view-to-preview ratios,
 * and the matrix undoes the stretch by dividing the fitted size by the view size.
 */
package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/**
 * TextureView transform that shows the whole preview at its own aspect ratio, as large as fits
 * and centred. A TextureView stretches its content over the view, so the transform scales that
 * back to the fitted size: a 1000x1000 preview in a 1000x2000 view is shown 1000x1000, from
 * y = 500.
 */
public class FitCenterTransformFactory extends AbstractTransformFactory {
    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        float scale = Math.min(viewWidth / (float) previewWidth, viewHeight / (float) previewHeight);
        float fittedWidth = previewWidth * scale;
        float fittedHeight = previewHeight * scale;

        Matrix textureViewTransform = new Matrix();
        // A 640x480 preview in a 1080x1920 view fits at 1080x810, giving scale (1, 0.421875) and a
        // downward shift of 555.
        textureViewTransform.setScale(fittedWidth / viewWidth, fittedHeight / viewHeight);
        textureViewTransform.postTranslate((viewWidth - fittedWidth) / 2f, (viewHeight - fittedHeight) / 2f);
        return textureViewTransform;
    }
}
