/*
 * Bundles the two quality readings of one capture so they travel together; both are set at
 * construction, and nothing in the class changes them afterwards.
 */
package com.talretor.onyxcamera.ui;

import com.talretor.onyx.NfiqMetrics;

/**
 * Quality information delivered with a captured fingerprint: its NFIQ metrics and the focus
 * quality of the raw capture. A capture that produced none holds null metrics and focus 0.
 */
public class CaptureMetrics
{
  private NfiqMetrics mNfiqMetrics = null;
  private double mFocusQuality = 0.0;


  public CaptureMetrics ()
  {
  }


  public CaptureMetrics (NfiqMetrics nfiqMetrics, double focusQuality)
  {
    mNfiqMetrics = nfiqMetrics;
    mFocusQuality = focusQuality;
  }
}
