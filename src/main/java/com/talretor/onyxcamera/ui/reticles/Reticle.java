/*
 * Contract for a camera aiming overlay that callers drive through drawing, autofocus feedback,
 * left or right orientation, scale and an active region. It also takes an OnDrawCallback for a
 * post-draw notification.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface Reticle {
    void onDrawReticle(Canvas canvas);
    void onAutoFocusStateChanged(AutoFocusState state);

    Orientation getOrientation();
    void setOrientation(Orientation orientation);

    RectF getActiveRegion();
    void setActiveRegion(RectF region);

    void setOnDrawCallback(OnDrawCallback callback);

    void setReticleScale(float scale);

    enum AutoFocusState { IDLE, FOCUSING, FOCUSED, AUTOFOCUS_FAILED }

    interface OnDrawCallback {
        void onPostDraw();
    }

    enum Orientation {LEFT, RIGHT}
}
