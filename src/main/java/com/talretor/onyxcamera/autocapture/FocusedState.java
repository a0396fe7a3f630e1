/*
 * Judges each new fingertip frame after focusing has begun, using the stability result that
 * AutoCaptureContext.nextPhase refreshes just before calling in. A stable, sharp enough finger
 * moves the machine to CapturingState; otherwise, after a few frames, it reports an autofocus
 * failure and returns to TrackingState.
 */
package com.talretor.onyxcamera.autocapture;

import android.util.Log;

import com.talretor.onyxcamera.tracking.Fingertip;
import com.talretor.onyxcamera.ui.reticles.Reticle;

public class FocusedState implements AutoCaptureState {

    /**
     * Counts calls on this instance only, so the frame budget belongs to this instance.
     */
    private int frameCount = 0;
    private final int FOCUS_SETTLE_COUNT = 5;
    private final double FOCUS_THRESHOLD = 0.15;

    @Override
    public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingerTip) {

        ++frameCount;
        boolean isStable = context.getStabilityDetector().isStable();

        Log.d(this.getClass().getSimpleName(),"Focused STATE " + isStable + " " + fingerTip.getFocusMeasure() + " " + frameCount);

        // A finger that is stable but scores below 0.15 is not enough, nor is a sharp finger that
        // is still moving.
        if (isStable && fingerTip.getFocusMeasure() >= FOCUS_THRESHOLD) {

            context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSED);
            context.getCameraController().stopOneShotAutoCapture();
            context.setState(new CapturingState());
        }

        else if (frameCount >= FOCUS_SETTLE_COUNT) {

            // With a settle count of 5, frames 1 to 4 that fail the check simply wait, and the
            // fifth failing frame ends here.
            context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.AUTOFOCUS_FAILED);
            context.sendAutoFocusFailure("Finger focus is too low.");
            context.setState(new TrackingState());
        }
    }
}
