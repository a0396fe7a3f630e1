/*
 * Turns a captured JPEG into the fingerprint outputs a CaptureConfiguration asks for and hands
 * them to its callbacks. doInBackground checks and counts the license, then decodes and orients
 * the image. It then produces only the outputs whose callbacks are set, storing them in fields,
 * and stores any exception instead of throwing it. onPostExecute either reports that exception or
 * passes each stored result on. The configuration must be set before execute.
 */
package com.talretor.onyxcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.NfiqMetrics;
import com.talretor.onyx.core;
import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.licensing.LicenseException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class FingerprintCaptureTask extends AsyncTask<byte[], Void, Void>
{
  private FingerprintTemplate  mFingerprintTemplate = null;
  private Bitmap  mRawFingerprintBitmap = null;
  private Bitmap  mProcessedFingerprintBitmap = null;
  private Bitmap  mEnhancedFingerprintBitmap = null;
  private byte[]  mWsqData = null;
  private CaptureMetrics mMetrics = new CaptureMetrics ();
  /**
   * Set only for license failures, so onPostExecute reports them as LICENSING_FAILURE rather than
   * FINGERPRINT_CAPTURE_FAILURE.
   */
  private boolean mLicenseErrorOccurred = false;
  private Exception mException = null;

  private Context mContext = null;
  private CaptureConfiguration  mCaptureConfig = null;
  private OnyxFragment.ErrorCallback   mErrorCallback = null;


  public FingerprintCaptureTask (Context context)
  {
    mContext = context;
  }


  public void setCaptureConfiguration (CaptureConfiguration captureConfig)
  {
    mCaptureConfig = captureConfig;
  }


  public void setErrorCallback (OnyxFragment.ErrorCallback errorCallback)
  {
    mErrorCallback = errorCallback;
  }


  @Override
  protected Void doInBackground (byte[]... jpegByteArray)
  {
    Mat   rawFingerprint, fingerprintProcessed, fingerprintEnhanced, energyMask;
    double  focusQuality;
    NfiqMetrics nfiqMetrics;

    try
    {
      // Check the cached license status and increment the license usage count.
      License license = License.getInstance (mContext);
      // Only a cached INVALID status blocks capture; any other status goes on to counting.
      if (license.getCachedLicenseStatus ()== License.LicenseStatus.INVALID)
      {
        mLicenseErrorOccurred = true;
        throw new Exception ("License is not valid.");
      }
      try
      {
        // The usage count goes up before any image work, so a capture that fails later still
        // counts.
        license.incrementUsageCount();
      }
      catch (LicenseException e)
      {
        mLicenseErrorOccurred = true;
        throw e;
      }

      // Convert the jpeg camera data to grayscale pixel data
      rawFingerprint = Util.jpegByteArrayToMat (jpegByteArray [0]);

      // Rotate based on exif data
      final int orientation = Util.getOrientation (jpegByteArray [0]);
      // Only the first array passed to execute is used, and a nonzero EXIF orientation is applied
      // before cropping.
      if (orientation != 0)
      {
        rawFingerprint = Util.fastRotate (rawFingerprint, orientation);
      }
      
      // Resize and crop the fingerprint
      rawFingerprint = Util.resizeAndCrop (rawFingerprint);

      // The configured rotation, inversion and flip run in this order on the cropped image before
      // any output is made, so every output reflects them.
      rotateImage (rawFingerprint);
      invertImage (rawFingerprint);
      flipImage (rawFingerprint);

      // Generate Raw Fingerprint Bitmap
      if (mCaptureConfig.getRawBitmapCallback () != null)
      {
        // The raw bitmap is taken before preprocessing, so it shows only the oriented, cropped and
        // adjusted image.
        mRawFingerprintBitmap = Bitmap.createBitmap (
            (int) rawFingerprint.size ().width,
            (int) rawFingerprint.size ().height,
            Bitmap.Config.ARGB_8888);
        Utils.matToBitmap (rawFingerprint, mRawFingerprintBitmap);
      }

      // Preprocess extracted fingerprint pixel data
      fingerprintProcessed = new Mat ();
      // Preprocessing returns the focus quality used in the metrics. NFIQ is measured on the
      // processed image, and both are computed whichever callbacks are set.
      focusQuality = core.preprocessFingerprint (rawFingerprint, fingerprintProcessed);

      nfiqMetrics = core.computeNfiq (fingerprintProcessed);

      mMetrics = new CaptureMetrics (nfiqMetrics, focusQuality);

      // Generate Preprocessed Fingerprint Bitmap
      if (mCaptureConfig.getProcessedBitmapCallback () != null)
      {
        mProcessedFingerprintBitmap = Bitmap.createBitmap (
           (int) fingerprintProcessed.size ().width,
           (int) fingerprintProcessed.size ().height,
           Bitmap.Config.ARGB_8888);
        Utils.matToBitmap (fingerprintProcessed, mProcessedFingerprintBitmap);
      }

      // Generate WSQ bytes
      if (mCaptureConfig.getWsqCallback () != null)
      {
        mWsqData = core.matToWsq (fingerprintProcessed);
      }

      // Create enhanced fingerprint image
      fingerprintEnhanced = new Mat ();
      energyMask = new Mat ();
      if (mCaptureConfig.getEnhancedBitmapCallback () != null)
      {
        // Enhancement and its energy mask are computed only when an enhanced bitmap is requested;
        // otherwise both Mats stay empty.
        core.enhanceFingerprint (fingerprintProcessed, fingerprintEnhanced, energyMask);

        // Generate Enhanced Fingerprint Bitmap
        mEnhancedFingerprintBitmap = Bitmap.createBitmap (
           (int) fingerprintEnhanced.size ().width,
           (int) fingerprintEnhanced.size ().height,
           Bitmap.Config.ARGB_8888);
        Utils.matToBitmap (fingerprintEnhanced, mEnhancedFingerprintBitmap);
      }

      // Create a fingerprint template
      if (mCaptureConfig.getFingerprintTemplateCallback () != null)
      {
        // When enhancement ran, the template comes from the enhanced image and its mask; otherwise
        // it comes from the processed image.
        if (mCaptureConfig.getEnhancedBitmapCallback () != null)
        {
          mFingerprintTemplate = core.generateFingerprintTemplate (fingerprintEnhanced, energyMask);
        }
        else
        {
          mFingerprintTemplate = core.generateFingerprintTemplate (fingerprintProcessed);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure ends the work here. Outputs made before it stay in their fields but are not
      // delivered, since onPostExecute then sends only the error.
      mException = e;
    }

    return null;
  }


  private void rotateImage (Mat image)
  {
    if (mCaptureConfig.getRotation () != 0)
    {
      Mat rotatedImage = Util.fastRotate (image, mCaptureConfig.getRotation ());
      // Copying back lets the caller's Mat hold the result, and copyTo reallocates it when the
      // rotation changes its dimensions.
      rotatedImage.copyTo (image);
    }
  }

  private void invertImage (Mat image)
  {
    if (mCaptureConfig.isShouldInvert ())
    {
      // Every bit of each pixel is inverted, so for 8-bit data 0 becomes 255 and 200 becomes 55.
      Core.bitwise_not (image, image);
    }
  }

  private void flipImage (Mat image)
  {
    switch (mCaptureConfig.getFlip ())
    {
      case HORIZONTAL:
      {
        // Core.flip code 1 mirrors left to right, 0 mirrors top to bottom, and -1 does both at
        // once.
        Core.flip (image, image, 1);
        break;
      }

      case VERTICAL:
      {
        Core.flip (image, image, 0);
        break;
      }

      case BOTH:
      {
        Core.flip (image, image, -1);
        break;
      }

      default:
      {
        break;
      }
    }
  }


  @Override
  protected void onPostExecute(Void result)
  {
    if (mException != null)
    {
      // Errors go only to the error callback. With none set, the failure is dropped and no other
      // callback runs.
      if (mLicenseErrorOccurred && mErrorCallback != null)
      {
        mErrorCallback.onError(
            OnyxFragment.ErrorCallback.Error.LICENSING_FAILURE,
            mException.getMessage(),
            mException);
      }
      else
      {
        if (mErrorCallback != null)
        {
          mErrorCallback.onError(
              OnyxFragment.ErrorCallback.Error.FINGERPRINT_CAPTURE_FAILURE,
              mException.getMessage(),
              mException);
        }
      }
    }
    else
    {
      // On success the animation callback is told capture has ended before any result callback
      // runs. Results then follow in the order raw, processed, WSQ, enhanced, template.
      if (mCaptureConfig.getCaptureAnimationCallback () != null)
      {
        mCaptureConfig.getCaptureAnimationCallback ().onCapturing (false);
      }

      if (mCaptureConfig.getRawBitmapCallback () != null)
      {
        mCaptureConfig.getRawBitmapCallback ().onRawBitmapReady (mRawFingerprintBitmap);
      }

      if (mCaptureConfig.getProcessedBitmapCallback () != null)
      {
        mCaptureConfig.getProcessedBitmapCallback ().onProcessedBitmapReady (mProcessedFingerprintBitmap, mMetrics);
      }

      if (mCaptureConfig.getWsqCallback () != null)
      {
        mCaptureConfig.getWsqCallback ().onWsqReady (mWsqData, mMetrics);
      }

      if (mCaptureConfig.getEnhancedBitmapCallback () != null)
      {
        mCaptureConfig.getEnhancedBitmapCallback ().onEnhancedBitmapReady (mEnhancedFingerprintBitmap, mMetrics);
      }

      if (mCaptureConfig.getFingerprintTemplateCallback () != null)
      {
        mCaptureConfig.getFingerprintTemplateCallback ().onFingerprintTemplateReady (mFingerprintTemplate);
      }
    }
  }
}
