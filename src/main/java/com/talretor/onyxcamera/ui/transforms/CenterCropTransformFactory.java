package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/*
 * Implements a suform transform for a TextureView that displays
 * the image as a CenterCrop (GLSurfaceView does this by default )
 * Given a view of size x,y and image of size w.h it is nessecary to scale
 * the x or y based on the view to image size ratio. The size of the stretched
 * axis (x or y) should be used to translate.
 */
public class CenterCropTransformFactory extends AbstractTransformFactory {
    @Override
    public Matrix makeTransform(int width, int height, int _previewWidth, int _previewHeight) {
        // figure out if we need to crop the height or width
        float ratioWidth = width / (float) _previewWidth;
        float ratioHeight = height / (float) _previewHeight;

        // scale / invScale is at least 1 and is how far the short-fit axis must be stretched.
        float scale = Math.max(ratioWidth, ratioHeight);
        float invScale = Math.min(ratioWidth, ratioHeight);

        float axisSize = ratioWidth > ratioHeight ? height : width;
        // The translate is negative and shifts back half the overflow. For a 1000x2000 view and a
        // 1000x1000 preview, x is stretched by 2 to 2000 and shifted by -500 to center it.
        float scaledUnit = ((1 - (scale / invScale)) * axisSize);
        float translate = .5f * scaledUnit;

        // scale just one dimension (x or y) and translate by the scaled size
        Matrix textureViewTransform = new Matrix();
        // The axis with the smaller ratio is stretched. A zero preview size makes the ratios infinite.
        if (ratioWidth > ratioHeight) {
            textureViewTransform.setScale(1, scale / invScale);
            textureViewTransform.postTranslate(0, translate);
        } else /* if the view is relatively taller */ {
            textureViewTransform.setScale(scale / invScale, 1);
            textureViewTransform.postTranslate(translate, 0);
        }
        return textureViewTransform;
    }
}
