package com.talretor.onyxcamera.ui.transforms;

import android.graphics.Matrix;

/**
 * Implements a suform transform for a TextureView that displays
 * the image as a CenterCrop (GLSurfaceView does this by default )
 * Given a view of size x,y and image of size w.h it is nessecary to scale
 * the x or y based on the view to image size ratio. The size of the stretched
 * axis (x or y) should be used to translate.
 */
public class TextureViewTransformFactory extends AbstractTransformFactory {
    @Override
    public Matrix makeTransform(int width, int height, int _previewWidth, int _previewHeight) {
        float ratioWidth = width / (float) _previewWidth;
        float ratioHeight = height / (float) _previewHeight;

        // Same computation as the center crop. For a 2000x1000 view and a 1000x1000 preview, y is
        // stretched by 2 and shifted by -500, which keeps it vertically centered.
        float scale = Math.max(ratioWidth, ratioHeight);
        float invScale = Math.min(ratioWidth, ratioHeight);

        float axisSize = ratioWidth > ratioHeight ? height : width;
        float scaledUnit = ((1 - (scale / invScale)) * axisSize);
        float translate = .5f * scaledUnit;

        // scale just one dimension (x or y) and translate by the scaled size
        Matrix textureViewTransform = new Matrix();
        // y is stretched only when the view is relatively wider than the preview, otherwise x.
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
