package com.talretor.onyxcamera.tracking;

/**
 * Receives each fingertip detection that the finger detector posts, one per preview frame, on the
 * thread of the FingerDetectorHandler.
 */
public interface FingerDetectedCallback
{
  /**
   * @param fingerTip The tip location in view coordinates, or (-1, -1) when no finger was found,
   *                  and the frame's focus measure.
   */
  void onFingerDetected (Fingertip fingerTip);
}
