package com.talretor.onyxcamera.autocapture;

import com.talretor.onyxcamera.tracking.FingerDetectedCallback;
import com.talretor.onyxcamera.tracking.Fingertip;
import com.talretor.onyxcamera.ui.CameraController;
import com.talretor.onyxcamera.ui.OnyxFragment;

/**
 * Drives the auto-capture state machine. Each detected fingertip first refreshes the stability
 * timer, and then the current state decides whether to move on. Every method is synchronized on
 * this context, so a state swap and the next frame's step cannot interleave.
 */
public class AutoCaptureContext implements FingerDetectedCallback {

    /**
     * Capture starts in tracking, and states move the machine on by calling setState with a new
     * state.
     */
    private AutoCaptureState currentState = new TrackingState();
    private CameraController cameraController;
    private StabilityDetector stabilityDetector = new StabilityDetector();

    /**
     * Sole constructor for AutoCaptureContext taking a reference to the OnyxCamera's interface for controlling the camera.
     * @param cameraController
     */
    public AutoCaptureContext(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    /**
     * The length that the finger must be held in the reticle area to trigger the Focused state.
     * @param stabilityThreshold
     */
    public synchronized void setStabilityThreshold(long stabilityThreshold) {
        stabilityDetector.setStabilityThreshold(stabilityThreshold);
    }


    /**
     * Set the current state of the auto capture state machine.
     * @param state
     */
    public synchronized void setState(AutoCaptureState state) {
        this.currentState = state;
    }


    /**
     * Trigger the state machine to advance a step.
     * @param fingerTip The most current finger tip detection prior to calling this function.
     */
    public synchronized void nextPhase(Fingertip fingerTip) {
        // This must run before the state step, because FocusedState reads isStable() during the
        // same frame.
        stabilityDetector.update(fingerTip, cameraController.getReticle().getActiveRegion());
        currentState.nextPhase(this, fingerTip);
    }

    /**
     * Get the interface for controlling the camera.
     * @return
     */
    public synchronized CameraController getCameraController() {
        return cameraController;
    }

    /**
     * Send a notification to the OnyxCamera host UI of an failure to AutoFocus
     * @param errorMessage
     */
    public synchronized void sendAutoFocusFailure(String errorMessage) {

        getCameraController().sendErrorNotification(OnyxFragment.ErrorCallback.Error.AUTOFOCUS_FAILURE, errorMessage, null);
    }

    /**
     * @return The current finger stability detector.
     */
    public synchronized StabilityDetector getStabilityDetector() {
        return stabilityDetector;
    }

    @Override
    public synchronized void onFingerDetected(Fingertip fingerTip) {
        this.nextPhase(fingerTip);
    }
}
