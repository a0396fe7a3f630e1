/*
 * Declares the single step method that states such as TrackingState and CapturingState implement
 * to drive auto capture.
 */
package com.talretor.onyxcamera.autocapture;

import com.talretor.onyxcamera.tracking.Fingertip;

/**
 * One state of the auto-capture state machine. The context calls the current state once per
 * detected fingertip, after updating its stability detector; a state moves the machine on by
 * calling context.setState.
 */
public interface AutoCaptureState {
    void nextPhase(AutoCaptureContext context, Fingertip fingerTip);
}
