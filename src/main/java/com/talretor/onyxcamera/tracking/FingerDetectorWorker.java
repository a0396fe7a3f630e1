/*
 * Runs finger-tip detection on camera preview frames on its own thread and reports each result to
 * a Handler. executeFingerDetector hands NV21 frames to run(), which blocks on a one-slot queue.
 * run() converts each frame to a 320x240 BGR image and asks core for the finger and a focus
 * measure. It then maps the tip into view coordinates and posts a Fingertip message. quit ends the
 * loop.
 */
package com.talretor.onyxcamera.tracking;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talretor.onyx.FillProperties;
import com.talretor.onyx.Finger;
import com.talretor.onyx.core;
import com.talretor.onyxcamera.ui.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FingerDetectorWorker implements Runnable
{
  private static final String TAG = FingerDetectorWorker.class.getSimpleName ();

  private Camera.Size    mPreviewSize  = null;
  private Matrix         mPreviewToView = null;
  private Matrix         mViewToPreview = null;
  /**
   * Holds at most one pending frame, so frames that arrive while one is waiting are dropped rather
   * than queued.
   */
  private BlockingQueue<byte[]> mWorkQueue = new ArrayBlockingQueue<byte[]> (1);
  private Handler        mOutputHandler = null;
  private AtomicBoolean  mShouldStop = new AtomicBoolean(false);
  private RectF          mActiveRegion = null;

  
  public FingerDetectorWorker (Camera.Size previewSize, Matrix pointTransform)
  {
    mPreviewSize = previewSize;
    mPreviewToView = pointTransform;
    mViewToPreview = new Matrix ();
    // The inverse maps view-space rectangles, such as the active region, back into preview
    // coordinates.
    mPreviewToView.invert (mViewToPreview);
  }

  
  public void setOutputHandler (Handler handler)
  {
    mOutputHandler = handler;
  }


  public void setActiveRegion (RectF activeRegion)
  {
    mActiveRegion = activeRegion;
  }

  
  public void executeFingerDetector (byte[] data)
  {
    // Never blocks the caller: a full queue or null data simply discards the frame.
    if (mWorkQueue.remainingCapacity () > 0 && data != null) mWorkQueue.offer (data);
  }


  /**
   * Cause the run() method to return
   */
  public void quit ()
  {
    // The flag is set first, so the loop sees it whichever frame wakes it.
    mShouldStop.set (true);
    mWorkQueue.offer (new byte[] {0});	// wakes up a run() loop blocked on the work queue
  }


  @Override
  public void run ()
  {
    // Try to load OpenCV libraries
    if (!OpenCVLoader.initDebug ())
      Log.d (TAG, "Failed to load OpenCV libraries");

    else
      Log.d (TAG, "Loaded OpenCV successfully");
    
    byte[] yuvData;

    while (true)
    {      
      yuvData = null;

      // Check the work queue for a preview frame, block if necessary
      try
      {
        // An interrupt leaves yuvData null, and the loop then processes an all-black frame instead
        // of stopping.
        yuvData = mWorkQueue.take ();
      }
      catch (InterruptedException ignored) { }

      if (mShouldStop.get ())
      {
        // Clearing the flag lets the same worker be run again after quitting.
        mShouldStop.set (false);
        return;
      }

      // Extract grayscale image from YUV preview imagery
      Mat yuv = Mat.zeros((mPreviewSize.height + mPreviewSize.height/2), mPreviewSize.width, CvType.CV_8UC1);
      // An NV21 frame is a full-height luma plane plus a half-height chroma plane. A 640x480
      // preview therefore needs 720 rows of 640 bytes, 460800 in all. Data of any other length
      // leaves the zero matrix untouched.
      if (yuvData != null && yuvData.length == yuv.total())
        yuv.put (0, 0, yuvData);

      Mat bgr = new Mat (mPreviewSize.height, mPreviewSize.width, CvType.CV_8UC3);
      Imgproc.cvtColor (yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21);

      // Rescale to minimum size for finger detection algorithm
      Size bgrSize = bgr.size ();
      Size targetSize = new Size (320, 240);
      Imgproc.resize (bgr, bgr, targetSize);

      // Extract finger tip
      Finger finger = new Finger ();
      // Stays -1 when findFinger or focusMeasure throws, and finger then keeps its freshly
      // constructed value.
      double focusMeasure = -1.0;
      try
      {
        finger = core.findFinger (bgr);
        focusMeasure = core.focusMeasure (bgr, finger);

        if (mActiveRegion != null)
        {
          RectF activePreviewRegion = new RectF ();
          // The active region is in view coordinates. It goes through the inverse transform into
          // preview pixels and is then scaled into the 320x240 detection image. For a 640x480
          // preview that scale is 0.5 on each axis.
          Matrix vtopScaled = new Matrix (mViewToPreview);
          float scaleX = (float) (targetSize.width / bgrSize.width);
          float scaleY = (float) (targetSize.height / bgrSize.height);
          vtopScaled.postScale (scaleX, scaleY);
          vtopScaled.mapRect (activePreviewRegion, mActiveRegion);
          Rect cvPreviewRegion = Util.rectFToCvRect (activePreviewRegion);
          FillProperties props;
          try
          {
            props = finger.getFillProperties (cvPreviewRegion);
          }
          catch (Exception e)
          {
            Log.e (TAG, "Failed to get FillProperties", e);
            props = new FillProperties ();
          }
          // The fill properties are only logged; they do not affect the message sent below.
          Log.d (TAG, "props.heightRatio = " + props.getHeightRatio ());
          Log.d (TAG, "props.overlapRatio = " + props.getOverlapRatio ());
        }
      }
      catch (Exception e)
      {
        Log.e (TAG, "Failed during finger tracking.", e);
      }

      // Transform finger tip position to orientation of the View
      Point fingerLocation = finger.tip ();
      // A tip with a zero or negative coordinate is posted unchanged, still in detection-image
      // coordinates.
      if (isFingerLocationValid (fingerLocation))
      {
        // rescale from targetSize to preview size
        Matrix rescaleTransform = new Matrix ();
        // Undoes the earlier resize: for a 640x480 preview each detection coordinate is doubled
        // before the view transform.
        rescaleTransform.setScale (
            (float) mPreviewSize.width / (float) targetSize.width,
            (float) mPreviewSize.height / (float) targetSize.height);
        fingerLocation = transformPoint (fingerLocation, rescaleTransform);

        // transform preview point to view point
        fingerLocation = transformPoint (fingerLocation, mPreviewToView);
      }

      // Send callback with detected finger tip location
      if (mOutputHandler != null)
      {
        // A message is posted for every frame, including frames with no valid tip.
        Message msg = mOutputHandler.obtainMessage ();
        msg.obj = new Fingertip (fingerLocation, focusMeasure);
        mOutputHandler.sendMessage (msg);
      }

      // The frame's native buffers are freed here rather than left to the garbage collector.
      yuv.release ();
      bgr.release ();
    }
  }


  private boolean isFingerLocationValid (Point p)
  {
    return (p.x > 0 && p.y > 0);
  }


  private Point transformPoint (Point p, Matrix transform)
  {
    float pt[] = new float[] { (float) p.x, (float) p.y };
    transform.mapPoints (pt);
    return new Point (pt[0], pt[1]);
  }
}
