package com.talretor.onyxcamera.ui;

import android.hardware.Camera;

import com.talretor.onyxcamera.ui.reticles.Reticle;

/**
 * Operations through which the fragment and its views drive the camera, fingerprint capture and
 * the finger detector.
 */
public interface CameraController {

  /**
   * Starts autofocus and reports the outcome to cb.
   */
  @SuppressWarnings("unused")
  void autoFocus (Camera.AutoFocusCallback cb);


  /**
   *  Cancels any active autofocus.
   */
  void cancelAutoFocus();


  /**
   * Sends an error notification to the error callback.
   * @param errorType The error type.
   * @param errorMessage The error message.
   * @param e Exception thrown that caused the error condition.
   */
  void sendErrorNotification (OnyxFragment.ErrorCallback.Error errorType, String errorMessage, Exception e);

  /**
   * Sets the flash mode.
   * @param mode The flash mode
   */
  void setFlashMode (String mode);

  /**
   * Captures a fingerprint and notifies all of the callbacks that have been registered.
   */
  void captureFingerprint();


  /**
   * Directs the finger detector worker thread to create a fingerprint preview frame.
   */
  @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
  void startOneShotAutoCapture ();


  /**
   * Directs the finger detector worker thread to create a fingerprint preview frame.
   */
  @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
  void startOneShotManualCapture ();


  /**
   * Directs finger detector worker thread to stop creating fingerprint preview frames.
   */
  @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
  void stopOneShotAutoCapture();


  /**
   * Tells whether fingerprints should be captured automatically.
   *
   * @return true if configuration option is set.
   */
  @SuppressWarnings("unused")
  boolean shouldAutoCapture ();


  /**
   * Returns the reticle displayed in the view.
   *
   * @return The displayed reticle.
   */
  Reticle getReticle ();


}
