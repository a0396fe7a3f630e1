/*
 * Does nothing on a frame unless auto capture is armed and the finger is stable. Then, in the same
 * call, it marks the reticle as focusing, starts autofocus and moves to FocusedState.
 */
package com.talretor.onyxcamera.autocapture;

import android.hardware.Camera;
import android.util.Log;

import com.talretor.onyxcamera.tracking.Fingertip;
import com.talretor.onyxcamera.ui.CameraController;
import com.talretor.onyxcamera.ui.reticles.Reticle;

/**
 * Follows the fingertip. Once auto capture is armed and the finger has been held still inside the
 * reticle's active region for the stability threshold, it starts the hardware autofocus and hands
 * over to FocusedState, which waits for a sharp frame.
 */
public class TrackingState implements AutoCaptureState {

    @Override
    public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingerTip) {

        CameraController cameraController = context.getCameraController();

        if (cameraController.shouldAutoCapture() && context.getStabilityDetector().isStable()) {

            Log.d(this.getClass().getSimpleName(), "Finger stable at " + fingerTip);

            cameraController.getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSING);
            // FocusedState judges the outcome from the focus measure of the following frames.
            cameraController.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TrackingState.class.getSimpleName(), "Autofocus done: " + success);
                }
            });
            // Switching state here stops later frames from starting autofocus again while focusing
            // runs.
            context.setState(new FocusedState());
        }
    }
}
