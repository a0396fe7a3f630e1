/*
 * Fires the capture and returns the machine to tracking in a single call, without using the
 * fingertip it is given.
 */
package com.talretor.onyxcamera.autocapture;

import com.talretor.onyxcamera.tracking.Fingertip;

/**
 * Takes the picture on the first frame after focusing succeeded, then restarts the stability
 * timer and returns to tracking. FocusedState has already stopped the one-shot auto capture, so
 * tracking captures again only once auto capture is started anew.
 */
public class CapturingState implements AutoCaptureState {

    @Override
    public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingerTip) {

        context.getCameraController().captureFingerprint();
        // Resetting before the switch makes TrackingState wait through a full stable period again
        // instead of seeing the old stability at once.
        context.getStabilityDetector().reset();
        context.setState(new TrackingState());
    }
}
