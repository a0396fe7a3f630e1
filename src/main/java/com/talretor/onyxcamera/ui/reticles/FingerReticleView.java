/*
 * Draws a finger-shaped guide in the upper third of the canvas: a straight band from the left edge
 * that ends in a bulging curve, stroked in a color set by autofocus state, over a half-transparent
 * black fill built from the upper third. Each frame, onDrawReticle recomputes the active region
 * from display density, reticle scale and canvas size. When mFirstDraw is set, it rebuilds both
 * paths from that region; the flag is set at construction and by a scale, orientation or size
 * change. Orientation RIGHT mirrors both paths across the canvas width.
 */
package com.talretor.onyxcamera.ui.reticles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Capture Interface created by drawing lines
 */
public class FingerReticleView extends AbstractReticleView {
    /**
     * Baselines are in density-independent units, and init multiplies them by display density, so
     * density 3 gives a 480 by 300 pixel ellipse box and a 300 pixel curve depth.
     */
    private final float ELLIPSE_MAJOR_BASELINE = 160;
    private final float ELLIPSE_MINOR_BASELINE = 100;
    private final float FINGER_LENGTH_BASELINE = 100;

    private final float STROKE_WIDTH = 5;
    private Point mCanvasCenter = new Point();
    private Point mArcSize = new Point();
    private Point mArcHalfSize = new Point();

    private float mScaledMajor = ELLIPSE_MAJOR_BASELINE;
    private float mScaledMinor = ELLIPSE_MINOR_BASELINE;
    private float mScaledFingerLength = FINGER_LENGTH_BASELINE;

    private Path mFingerPath = new Path();
    private Path mAlphaPath = new Path();

    private Paint mFingerPaint = new Paint();
    private Paint mAlphaPaint = new Paint();

    private boolean mFirstDraw = true;

    public FingerReticleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mFingerPaint.setAntiAlias(true);
        mFingerPaint.setStyle(Paint.Style.STROKE);
        mFingerPaint.setStrokeWidth(STROKE_WIDTH);
        mFingerPaint.setColor(Color.WHITE);

        mAlphaPaint.setAntiAlias(true);
        mAlphaPaint.setStyle(Paint.Style.FILL);
        mAlphaPaint.setColor(Color.BLACK);
        // An alpha of 128 out of 255 makes the black fill roughly half transparent.
        mAlphaPaint.setAlpha(128);

        mScaledMajor = ELLIPSE_MAJOR_BASELINE * getResources().getDisplayMetrics().density;
        mScaledMinor = ELLIPSE_MINOR_BASELINE * getResources().getDisplayMetrics().density;
        mScaledFingerLength = FINGER_LENGTH_BASELINE * getResources().getDisplayMetrics().density;
    }

    // Create the path to mark the region to greyout
    private Path makeAlphaPath(float fingerLength, Canvas canvas) {
        // Extends past the left, top and right edges by the stroke width. Its left edge at
        // -STROKE_WIDTH is the same x at which the finger segment starts and ends, so the outline
        // and the finger meet on one vertical line.
        RectF captureRegion = new RectF(-STROKE_WIDTH, -STROKE_WIDTH, canvas.getWidth() + STROKE_WIDTH, canvas.getHeight() / 3f);

        Path fingerPath = makeFingerSegment(fingerLength, canvas);
        Path p = new Path();
        p.moveTo(captureRegion.left, captureRegion.top);
        p.lineTo(captureRegion.left, getActiveRegion().top);
        // The finger segment runs from (-STROKE_WIDTH, active top) to (-STROKE_WIDTH, active
        // bottom), so its ends sit on the left edge between the left-edge lines drawn before and
        // after it.
        p.addPath(fingerPath);
        p.lineTo(captureRegion.left, captureRegion.bottom);
        p.lineTo(captureRegion.right, captureRegion.bottom);
        p.lineTo(captureRegion.right, captureRegion.top);
        p.lineTo(captureRegion.left, captureRegion.top);

        p.close();


        // The flip happens only after the whole outline is built, so the mirrored fill lines up
        // with the mirrored finger path.
        if (getOrientation() == Orientation.RIGHT) {
            p = flipPathHorizontal(p, canvas);
        }

        return p;
    }

    private Path flipPathHorizontal(Path p, Canvas canvas) {
        Matrix flipHorz = new Matrix();
        // Scaling by -1 and then translating by the width maps x to width - x, so x = -5 on a 1080
        // pixel wide canvas becomes 1085. The path passed in is changed in place and returned.
        flipHorz.postScale(-1, 1);
        flipHorz.postTranslate(canvas.getWidth(), 0);
        p.transform(flipHorz);
        return p;
    }

    // Create the non overlapping cubic region
    private Path makeFingerSegment(float fingerLength, Canvas canvas) {
        float startY = getActiveRegion().top;
        float endY = getActiveRegion().bottom;
        float startX = -STROKE_WIDTH;
        float scaledLength = mScaledFingerLength;
        Path p = new Path();
        p.moveTo(startX, startY);
        p.lineTo(fingerLength, startY);
        // Both control points sit scaledLength to the right of the tip, so the curve bulges right
        // and reaches fingerLength + 0.75 * scaledLength at its midpoint, e.g. 540 + 225 = 765 for
        // a 300 pixel length. It uses the density-scaled length, not the reticle scale.
        p.cubicTo(
                fingerLength + scaledLength,
                startY,
                fingerLength + scaledLength,
                endY,
                fingerLength,
                endY);
        p.lineTo(startX, endY);

        return p;
    }

    // create the guiding reticle finger
    private Path makeFingerPath(float fingerLength, Canvas canvas) {
        Path fingerPath = makeFingerSegment(fingerLength, canvas);
        if (getOrientation() == Orientation.RIGHT) {
            fingerPath = flipPathHorizontal(fingerPath, canvas);
        }
        // Closing adds the edge at x = -STROKE_WIDTH. With the 5 pixel stroke centred on that
        // edge, the line spans -7.5 to -2.5 and stays off the canvas, so the finger looks open on
        // its left (on its right after a RIGHT flip).
        fingerPath.close();

        return fingerPath;
    }

    @Override
    public void onDrawReticle(Canvas canvas) {
        // The centre is at half the width and a sixth of the height, the middle of the upper
        // third; a 1080x1920 canvas gives (540, 320).
        mCanvasCenter.set(
                Math.round(canvas.getWidth() / 2f),
                Math.round(canvas.getHeight() / 6f));

        // The major axis is horizontal. With density 3 and scale 1 the box is 480 by 300, so with
        // the centre above the region becomes (300, 170, 780, 470).
        mArcSize.x = Math.round(mScaledMajor * getReticleScale());
        mArcSize.y = Math.round(mScaledMinor * getReticleScale());
        mArcHalfSize.x = Math.round((mScaledMajor / 2f) * getReticleScale());
        mArcHalfSize.y = Math.round((mScaledMinor / 2f) * getReticleScale());

        // The region is updated before any rebuild because the path builders read it through
        // getActiveRegion.
        RectF reticleRect = getActiveRegion();
        reticleRect.set(
                mCanvasCenter.x - mArcHalfSize.x,
                mCanvasCenter.y - mArcHalfSize.y,
                mCanvasCenter.x + mArcHalfSize.x,
                mCanvasCenter.y + mArcHalfSize.y
        );
        setActiveRegion(reticleRect);

        // Paths are built from the active region and canvas on the first frame, and again on the
        // first frame after a change of scale, orientation or size.
        if (mFirstDraw) {
            mFirstDraw = false;
            onFirstDrawReticle(canvas);
        }

        canvas.drawPath(mAlphaPath, mAlphaPaint);

        canvas.drawPath(mFingerPath, mFingerPaint);
    }

    @Override
    public void setReticleScale(float scale) {
        // The flag is set before the superclass call, because that call's invalidate triggers the
        // draw that rebuilds the paths.
        mFirstDraw = true;
        super.setReticleScale(scale);
    }

    @Override
    public void setOrientation(Orientation orientation) {
        mFirstDraw = true;
        super.setOrientation(orientation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFirstDraw = true;
    }

    private void onFirstDrawReticle(Canvas canvas) {
        // The straight part of the finger runs to the horizontal centre before the curve starts,
        // whatever the reticle scale.
        float fingerLength = mCanvasCenter.x;

        mAlphaPath = makeAlphaPath(fingerLength, canvas);
        mFingerPath = makeFingerPath(fingerLength, canvas);
    }

    @Override
    public void onAutoFocusStateChanged(AutoFocusState state) {
        switch (state) {
            case IDLE:
                mFingerPaint.setColor(Color.WHITE);
                break;
            case FOCUSING:
                mFingerPaint.setColor(Color.rgb(238, 154, 0));
                break;
            case FOCUSED:
                mFingerPaint.setColor(Color.GREEN);
                break;
            case AUTOFOCUS_FAILED:
                mFingerPaint.setColor(Color.RED);
                break;
            default:
                mFingerPaint.setColor(Color.WHITE);
                break;
        }

        // Only the stroke color changes, so the cached paths are reused and invalidate is enough
        // to repaint.
        invalidate();
    }
}
