/*
 * Holds the callbacks and image adjustments for one capture. FingerprintCaptureTask reads it to
 * decide which outputs to produce and which callbacks to call. It also reads it to decide how to
 * rotate, invert and flip the raw image.
 */
package com.talretor.onyxcamera.ui;

/**
 * CaptureConfiguration is a helper class for making a set of related callbacks to be used
 * simultaneously.  All callbacks within an instance of CaptureConfiguration should be invoked when
 * a fingerprint is captured.
 *
 */
@SuppressWarnings ("unused")
public class CaptureConfiguration
{
  // FingerprintCaptureTask skips producing any image or template output whose callback here is
  // left null.
  private OnyxFragment.RawBitmapCallback rawBitmapCallback = null;
  private OnyxFragment.ProcessedBitmapCallback processedBitmapCallback = null;
  private OnyxFragment.EnhancedBitmapCallback enhancedBitmapCallback = null;
  private OnyxFragment.FingerprintTemplateCallback fingerprintTemplateCallback = null;
  private OnyxFragment.WsqCallback wsqCallback = null;
  private OnyxFragment.CaptureAnimationCallback captureAnimationCallback = null;

  // Defaults leave the image unchanged. FingerprintCaptureTask applies these settings after its
  // own EXIF rotation and crop, in the order rotation, inversion, flip.
  private boolean shouldInvert = false;
  private Flip flip = Flip.NONE;
  private int rotation = 0;


  public OnyxFragment.RawBitmapCallback getRawBitmapCallback ()
  {
    return rawBitmapCallback;
  }


  public void setRawBitmapCallback (OnyxFragment.RawBitmapCallback rawBitmapCallback)
  {
    this.rawBitmapCallback = rawBitmapCallback;
  }


  public OnyxFragment.ProcessedBitmapCallback getProcessedBitmapCallback ()
  {
    return processedBitmapCallback;
  }


  public void setProcessedBitmapCallback (OnyxFragment.ProcessedBitmapCallback processedBitmapCallback)
  {
    this.processedBitmapCallback = processedBitmapCallback;
  }


  public OnyxFragment.EnhancedBitmapCallback getEnhancedBitmapCallback ()
  {
    return enhancedBitmapCallback;
  }


  public void setEnhancedBitmapCallback (OnyxFragment.EnhancedBitmapCallback enhancedBitmapCallback)
  {
    this.enhancedBitmapCallback = enhancedBitmapCallback;
  }


  public OnyxFragment.FingerprintTemplateCallback getFingerprintTemplateCallback ()
  {
    return fingerprintTemplateCallback;
  }


  public void setFingerprintTemplateCallback (OnyxFragment.FingerprintTemplateCallback fingerprintTemplateCallback)
  {
    this.fingerprintTemplateCallback = fingerprintTemplateCallback;
  }


  public OnyxFragment.WsqCallback getWsqCallback ()
  {
    return wsqCallback;
  }


  public void setWsqCallback (OnyxFragment.WsqCallback wsqCallback)
  {
    this.wsqCallback = wsqCallback;
  }


  public OnyxFragment.CaptureAnimationCallback getCaptureAnimationCallback ()
  {
    return captureAnimationCallback;
  }


  public void setCaptureAnimationCallback (OnyxFragment.CaptureAnimationCallback captureAnimationCallback)
  {
    this.captureAnimationCallback = captureAnimationCallback;
  }


  public boolean anyCallbacksValid()
  {
    // The capture animation callback is not counted, so a configuration holding only that callback
    // reports false.
    return (rawBitmapCallback != null ||
        processedBitmapCallback != null ||
        enhancedBitmapCallback != null ||
        fingerprintTemplateCallback != null ||
        wsqCallback != null);
  }


  public boolean isShouldInvert ()
  {
    return shouldInvert;
  }


  public void setShouldInvert (boolean shouldInvert)
  {
    // When true, every pixel of the raw image is inverted before any output is made from it.
    this.shouldInvert = shouldInvert;
  }


  public Flip getFlip ()
  {
    return flip;
  }


  public void setFlip (Flip flip)
  {
    this.flip = flip;
  }


  public int getRotation ()
  {
    return rotation;
  }


  // Passed to Util.fastRotate only when nonzero; 0 skips rotation.
  public void setRotation (int rotation)
  {
    this.rotation = rotation;
  }


  public enum Flip
  {
    /**
     * FingerprintCaptureTask turns each value except NONE into one Core.flip call on the raw
     * image; NONE leaves it as it is.
     */
    HORIZONTAL,
    VERTICAL,
    BOTH,
    NONE
  }
}
