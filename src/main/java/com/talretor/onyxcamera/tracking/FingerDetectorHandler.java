/*
 * Passes each received message to every registered finger-detection callback on the handler's
 * thread, treating msg.obj as a Fingertip.
 */
package com.talretor.onyxcamera.tracking;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class FingerDetectorHandler extends Handler
{
  private ArrayList<FingerDetectedCallback> mObservers = new ArrayList<FingerDetectedCallback>();


  public void addFingerDetectedCallback (FingerDetectedCallback detectedCallback)
  {
    // Null callbacks are ignored. A callback added twice is notified twice, and one remove drops
    // only one copy.
    if (detectedCallback != null)
      mObservers.add (detectedCallback);
  }


  @SuppressWarnings ("UnusedReturnValue")
  public boolean removeFingerDetectedCallback (FingerDetectedCallback detectedCallback)
  {
    return detectedCallback != null && mObservers.remove (detectedCallback);
  }


  @Override
  public void handleMessage (Message msg)
  {
    // Callbacks should not add or remove observers while being notified, since the list is
    // iterated directly.
    if (!mObservers.isEmpty ())
      for (FingerDetectedCallback callback : mObservers)
      {
        Fingertip fingerTip = (Fingertip) msg.obj;

        callback.onFingerDetected (fingerTip);
      }
  }
}
