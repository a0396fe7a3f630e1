/*
 * Base view holding the reticle state that subclasses share: active region, orientation, scale and
 * a post-draw callback. Each onDraw runs the subclass's onDrawReticle and then notifies the
 * callback. Of the setters, only setReticleScale requests a redraw itself.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public abstract class AbstractReticleView extends View implements Reticle {
    /**
     * Stored and returned by reference, so a subclass that changes the rectangle it gets from
     * getActiveRegion changes this field directly. It starts empty until a subclass sets it.
     */
    private RectF activeRegion = new RectF();
    private OnDrawCallback onDrawCallback = null;
    private float reticleScale = 1.0f;
    private Orientation orientation = Orientation.LEFT;

    public AbstractReticleView(Context context) {
        super(context);
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public RectF getActiveRegion() {
        return activeRegion;
    }

    @Override
    public void setActiveRegion(RectF region) {
        activeRegion = region;
    }

    @Override
    public void setOnDrawCallback(OnDrawCallback callback) {
        onDrawCallback = callback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        onDrawReticle(canvas);
        // The callback fires after the subclass has drawn, so it sees the region computed for this
        // frame.
        if (onDrawCallback != null) {
            onDrawCallback.onPostDraw();
        }
    }

    @Override
    public void setReticleScale(float scale) {
        reticleScale = scale;
        invalidate();
    }

    protected float getReticleScale() {
        return reticleScale;
    }

    @Override
    public abstract void onAutoFocusStateChanged(AutoFocusState state);

    @Override
    public abstract void onDrawReticle(Canvas canvas);
}
