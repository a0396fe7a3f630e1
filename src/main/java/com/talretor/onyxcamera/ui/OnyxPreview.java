/*
 * Hosts a TextureView that shows the camera preview, configures the Camera it is handed, and
 * routes preview frames and still pictures into fingerprint detection and capture. The fragment
 * calls setCameraId and then setCamera. setCamera sets the picture size first, because the preview
 * size is chosen to match its aspect ratio, and then starts the preview once a surface exists.
 * onSurfaceTextureAvailable sets the view transform, focus mode and areas, and starts a
 * FingerDetectorWorker thread that is fed each preview frame and reports to mDetectorHandler. A
 * capture calls takePicture, passes the JPEG bytes to a FingerprintCaptureTask and restarts the
 * preview.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talretor.onyxcamera.autocapture.AutoCaptureContext;
import com.talretor.onyxcamera.tracking.FingerDetectedCallback;
import com.talretor.onyxcamera.tracking.FingerDetectorHandler;
import com.talretor.onyxcamera.tracking.FingerDetectorWorker;
import com.talretor.onyxcamera.ui.reticles.AbstractReticleView;
import com.talretor.onyxcamera.ui.reticles.Reticle;
import com.talretor.onyxcamera.ui.transforms.CenterCropPreviewToViewTransformFactory;
import com.talretor.onyxcamera.ui.transforms.CenterCropTransformFactory;
import com.talretor.onyxcamera.ui.transforms.FitCenterTransformFactory;
import com.talretor.onyxcamera.ui.transforms.TransformFactory;
import com.talretor.onyxcamera.ui.transforms.UpperThirdCameraToViewTransformFactory;

import java.io.IOException;
import java.util.List;

/**
 * The OnyxPreview draws on the Camera, receiving each captured frame as a
 * byte array and rendering a preview on an attached Surface.
 *
 */
class OnyxPreview extends FrameLayout implements TextureView.SurfaceTextureListener, CameraController {

    private static final String TAG = OnyxPreview.class.getSimpleName();

    /**
     * Time in milliseconds that the reticle keeps its FOCUSED or AUTOFOCUS_FAILED state after a
     * manual capture before it is reset to IDLE.
     */
    private static final long MANUAL_RETICLE_DELAY = 1_000;

    private Camera mCamera;

    private int mCameraId;

    private AbstractReticleView mReticleView;

    private TextureView mTextureView;

    /**
     * Receives the worker's detection results and passes them to every callback registered on it,
     * including the auto-capture context.
     */
    private FingerDetectorHandler mDetectorHandler = new FingerDetectorHandler();

    /**
     * The auto-capture context gets this view as its CameraController, so it drives capture
     * through the synchronized controller methods below.
     */
    private AutoCaptureContext mAutoCaptureContext = new AutoCaptureContext(this);

    /**
     * Set by startOneShotAutoCapture and cleared by stopOneShotAutoCapture; volatile because it is
     * read from threads other than the one that sets it.
     */
    private volatile boolean mShouldAutoCapture = false;

    private CaptureConfiguration mCaptureConfig = null;

    private OnyxFragment.ErrorCallback mOnyxErrorCallback = null;

    private OnyxFragment.LayoutPreference mLayoutPreference = OnyxFragment.LayoutPreference.UPPER_THIRD;

    OnyxPreview(Context context, AbstractReticleView reticleView, OnyxFragment.LayoutPreference layoutPreference) {
        super(context);

        mReticleView = reticleView;
        mTextureView = new TextureView(context);
        mLayoutPreference = layoutPreference;

        // Registered here, ahead of any callbacks added later through addFingerDetectedCallback.
        mDetectorHandler.addFingerDetectedCallback(mAutoCaptureContext);

        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mTextureView);
    }

    /**
     * Turns low-level camera error codes into CAMERA_FAILURE with the code in the message and no
     * exception.
     */
    private Camera.ErrorCallback mCameraErrorCallback = new Camera.ErrorCallback() {

        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "Received camera error: " + error);
            sendErrorNotification(
                    OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE,
                    "Received camera error code: " + error,
                    null);
        }
    };

    /**
     * Every error from this view goes through here; nothing happens if the fragment has set no
     * error callback.
     */
    @Override
    public synchronized void sendErrorNotification(OnyxFragment.ErrorCallback.Error error, String errorMessage, Exception exception) {
        if (mOnyxErrorCallback != null) {
            mOnyxErrorCallback.onError(
                    error,
                    errorMessage,
                    exception);
        }
    }

    public void addFingerDetectedCallback(FingerDetectedCallback detectedCallback) {
        mDetectorHandler.addFingerDetectedCallback(detectedCallback);
    }

    public void setStabilityThreshold(long stabilityThreshold) {
        mAutoCaptureContext.setStabilityThreshold(stabilityThreshold);
    }

    public void setCaptureConfiguration(CaptureConfiguration captureConfig) {
        mCaptureConfig = captureConfig;
    }

    public void setErrorCallback(OnyxFragment.ErrorCallback errorCallback) {
        mOnyxErrorCallback = errorCallback;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * A null camera only clears the field; stopping the preview and releasing the camera stay with
     * the caller.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            mCamera.setErrorCallback(mCameraErrorCallback);
            mCamera.setPreviewCallback(mPreviewCallback);
            // Must run before setOptimalPreviewSettings, which derives its target ratio from
            // mMaxPictureSize.
            setOptimalPictureSize(camera);
            setOptimalPreviewSettings(camera);
            // Start right away if the surface exists, otherwise wait for it
            if (mTextureView.isAvailable()) {
                // The surface already exists, for example when the camera is reopened on resume
                // while the view kept its texture.
                startPreviewOnTextureView(mTextureView.getSurfaceTexture(), getDisplayOrientation());
            } else {
                // No surface yet, so the preview starts in onSurfaceTextureAvailable.
                mTextureView.setSurfaceTextureListener(this);
            }
        }
    }

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            // Assumes a capture configuration has been set; the animation callback gets true when
            // the shutter fires.
            if (mCaptureConfig.getCaptureAnimationCallback() != null) {
                mCaptureConfig.getCaptureAnimationCallback().onCapturing(true);
            }
        }
    };

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // data holds the JPEG bytes, because captureFingerprint registers this callback in
            // takePicture's JPEG slot; the task runs only if the configuration has a usable
            // callback.
            if (mCaptureConfig.anyCallbacksValid()) {
                FingerprintCaptureTask task = new FingerprintCaptureTask(getContext());
                task.setCaptureConfiguration(mCaptureConfig);
                task.setErrorCallback(mOnyxErrorCallback);
                task.execute(data);
            }
            // takePicture stops the preview, so it is restarted here whether or not a task was
            // started.
            startPreview();
        }

        private void startPreview() {
            if (mCamera != null) {
                // Focus mode and focus and metering areas are applied again after every restart.
                setOptimalModeParameters(mCamera);
                mCamera.startPreview();
                setCameraAreas();
            }
        }


    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped until the first surface has started a worker.
            if (mFingerDetector != null) {
                mFingerDetector.executeFingerDetector(data);
            }
        }

    };

    private int getDisplayOrientation() {
        // Casts the context, so this view must be created with an Activity.
        int rotation = Util.getDisplayRotation((Activity) getContext());
        return Util.getDisplayOrientation(rotation, mCameraId);
    }

    private void startPreviewOnTextureView(SurfaceTexture surface, int orientation) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surface);
                mCamera.startPreview();
                // The same angle sets both the still picture rotation and the preview display
                // rotation.
                setCameraDisplayOrientation(mCamera, orientation);
            } catch (IOException exception) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
                sendErrorNotification(
                        OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE,
                        "Failed to start camera preview.",
                        exception);
            }
        }
    }

    private static void setCameraDisplayOrientation(Camera camera, int orientation) {
        Camera.Parameters params = camera.getParameters();
        params.setRotation(orientation);
        camera.setParameters(params);
        camera.setDisplayOrientation(orientation);
    }

    private FingerDetectorWorker mFingerDetector;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // Transform the TextureView to fit the Preview object
        TransformFactory transformFactory = createTransformFactory(mLayoutPreference);
        Matrix transformMatrix;
        // Camera sizes are given in landscape, so a portrait surface gets the preview width and
        // height swapped; for example a 1280x720 preview in a portrait view is passed as 720x1280.
        if (width > height) {
            transformMatrix = transformFactory.makeTransform(
                    mTextureView.getWidth(), mTextureView.getHeight(),
                    mPreviewSize.width, mPreviewSize.height);
        } else {
            transformMatrix = transformFactory.makeTransform(
                    mTextureView.getWidth(), mTextureView.getHeight(),
                    mPreviewSize.height, mPreviewSize.width);
        }

        mTextureView.setTransform(transformMatrix);

        startPreviewOnTextureView(surface, getDisplayOrientation());
        setOptimalModeParameters(mCamera);
        setCameraAreas();

        Matrix fingerLocationTransform = createFingerLocationTransform(mLayoutPreference);

        // The old worker is told to quit before it is replaced, so that frames are not read by
        // more than one detection thread.
        stopWorkerThread();

        // Start analysis worker thread for this surface
        mFingerDetector = new FingerDetectorWorker(mPreviewSize, fingerLocationTransform);

        mFingerDetector.setOutputHandler(mDetectorHandler);
        // The worker runs on its own named thread, off the UI thread.
        new Thread(mFingerDetector, FingerDetectorWorker.class.getSimpleName()).start();
    }

    private TransformFactory createTransformFactory(OnyxFragment.LayoutPreference layoutPreference) {
        // UPPER_THIRD fits the whole preview inside the view; FULL crops it so that it fills the
        // view.
        return layoutPreference == OnyxFragment.LayoutPreference.UPPER_THIRD ?
                new FitCenterTransformFactory() :
                new CenterCropTransformFactory();
    }

    private Matrix createFingerLocationTransform(OnyxFragment.LayoutPreference layoutPreference) {
        // For UPPER_THIRD the height passed is three times the texture height, for example
        // 1080x1200 becomes 1080x3600; FULL passes the texture size unchanged.
        return layoutPreference == OnyxFragment.LayoutPreference.UPPER_THIRD ?
                new UpperThirdCameraToViewTransformFactory(getDisplayOrientation())
                        .makeTransform(
                                mTextureView.getWidth(), mTextureView.getHeight() * 3,
                                mPreviewSize.width, mPreviewSize.height) :
                new CenterCropPreviewToViewTransformFactory(getDisplayOrientation())
                        .makeTransform(mTextureView.getWidth(), mTextureView.getHeight(),
                                mPreviewSize.width, mPreviewSize.height);
    }

    /**
     * Set focus area to center of preview, with dimension of 5% of total camera preview,
     * and metering area to center of preview, with dimension of 6%
     */
    private void setCameraAreas() {
        // The focus area is a centered region 0.05 of the preview in size; the metering area below
        // uses 0.06.
        AreaGenerator agFocus = new CenterAreaGenerator(0.05);
        setCameraFocusArea(agFocus);

        AreaGenerator agExposure = new CenterAreaGenerator(0.06);
        setCameraMeteringArea(agExposure);

    }

    /**
     * Set focus area for auto focus
     *
     * @param ag        AreaGenerator
     */
    private void setCameraFocusArea(AreaGenerator ag) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            // Skipped on devices that support no focus areas; the parameters are still written
            // back.
            if (params.getMaxNumFocusAreas() > 0 ) {
                params.setFocusAreas(ag.generate());
                // SM-G900 models get no focus areas
                if(Build.MODEL.contains("SM-G900")) {
                    params.setFocusAreas(null);
                }
            }
            mCamera.setParameters(params);
        }
    }

    /**
     * Set metering area for exposure compensation
     *
     * @param ag    AreaGenerator
     */
    private void setCameraMeteringArea(AreaGenerator ag) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            // Skipped when metering areas are unsupported, as with focus areas above.
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(ag.generate());
            }
            mCamera.setParameters(params);
        }
    }

    private void stopWorkerThread() {
        if (mFingerDetector != null) {
            // Only signals the worker to stop; it does not wait for the thread to end.
            mFingerDetector.quit();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The worker stops with the surface. A new one starts when a surface becomes available
        // again. The fragment has released the camera by now, so the view may release the texture.
        stopWorkerThread();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public synchronized void autoFocus(Camera.AutoFocusCallback cb) {
        if (mCamera != null) {
            // Any focus run still in progress is cancelled first, so only the new callback
            // receives a result.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(cb);
        } else {
            // Without a camera the callback gets a failure at once, so a manual capture reports
            // AUTOFOCUS_FAILURE.
            cb.onAutoFocus(false, null);
        }
    }

    @Override
    public synchronized void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    @Override
    public synchronized void startOneShotAutoCapture() {
        mShouldAutoCapture = true;
    }

    @Override
    public synchronized void stopOneShotAutoCapture() {
        mShouldAutoCapture = false;
    }

    @Override
    public synchronized boolean shouldAutoCapture() {
        return mShouldAutoCapture;
    }

    @Override
    public void startOneShotManualCapture() {
        // The reticle moves to FOCUSING, then to FOCUSED or AUTOFOCUS_FAILED, and then to IDLE
        // after MANUAL_RETICLE_DELAY.
        getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSING);
        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSED);
                    // A picture is taken only after focusing succeeds.
                    captureFingerprint();
                } else {
                    getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.AUTOFOCUS_FAILED);
                    sendErrorNotification(
                            OnyxFragment.ErrorCallback.Error.AUTOFOCUS_FAILURE,
                            "Hardware auto-focus failed.",
                            null);
                }
                // The reset to IDLE is scheduled whatever the focus outcome was.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.IDLE);
                    }
                }, MANUAL_RETICLE_DELAY);
            }
        });
    }

    @Override
    public synchronized Reticle getReticle() {
        return mReticleView;
    }

    @Override
    public synchronized void captureFingerprint() {
        if (mCamera != null) {
            // The raw and postview callbacks are null, so only the JPEG result reaches
            // mPictureCallback.
            mCamera.takePicture(mShutterCallback, null, null, mPictureCallback);
        }
    }

    @Override
    public void setFlashMode(String flashMode) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
            // Uses the requested mode if it is supported, otherwise torch, then on, then the
            // current mode; for example a torch request on a device that offers only off and on
            // gives on.
            if (flashModes != null && flashModes.contains(flashMode)) {
                params.setFlashMode(flashMode);
            } else if (params.getSupportedFlashModes() != null) {
                params.setFlashMode(
                        getOptimalFlashMode(params.getSupportedFlashModes())
                );

            }
            // Written back even when the device lists no flash modes and nothing was changed.
            mCamera.setParameters(params);
        }
    }

    private String getOptimalFlashMode(List<String> flashModes) {
        return flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ?
                Camera.Parameters.FLASH_MODE_TORCH :
                flashModes.contains(Camera.Parameters.FLASH_MODE_ON) ?
                Camera.Parameters.FLASH_MODE_ON :
                mCamera.getParameters().getFlashMode();
    }

    /**
     * Camera preview and capture resolution
     */
    private Camera.Size mMaxPictureSize;
    private Camera.Size mPreviewSize;
    private List<Camera.Size> mSupportedPreviewSizes;

    private void setOptimalModeParameters(Camera camera) {
        try {
            Camera.Parameters params = camera.getParameters();

            String autoFocusMode = getOptimalFocusMode(params.getSupportedFocusModes());
            params.setFocusMode(autoFocusMode);

            params = perDeviceCameraSettings(params);

            camera.setParameters(params);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            sendErrorNotification(
                    OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE,
                    "Failed to set camera mode parameters",
                    e);
        }
    }

    private void setOptimalPreviewSettings(Camera camera) {
        try {
            Camera.Parameters params = camera.getParameters();

            mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            // The preview uses the picture's aspect ratio; for example a 4000x3000 picture gives
            // 1.333.
            double targetRatio = (double) mMaxPictureSize.width / mMaxPictureSize.height;
            mPreviewSize = Util.getOptimalPreviewSize((Activity) getContext(), mSupportedPreviewSizes, targetRatio);

            params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
        } catch (Exception e) {
            // A failure here, including a picture size that was never set, is reported as
            // CAMERA_FAILURE and leaves mPreviewSize unchanged.
            Log.e(TAG, e.getMessage());
            sendErrorNotification(
                    OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE,
                    "Failed to set preview settings",
                    e);
        }
    }

    private void setOptimalPictureSize(Camera camera) {
        try {
            Camera.Parameters params = camera.getParameters();

            // The picture size chosen from the supported list; the preview size above depends on
            // it.
            mMaxPictureSize = Util.getOptimalPictureSize(params.getSupportedPictureSizes());
            params.setPictureSize(mMaxPictureSize.width, mMaxPictureSize.height);
            camera.setParameters(params);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            sendErrorNotification(
                    OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE,
                    "Failed to set picture size",
                    e);
        }
    }

    /**
     * Device specific camera configurations
     *
     * @param params       Default params
     * @return             Per device params
     */
    private Camera.Parameters perDeviceCameraSettings(Camera.Parameters params) {

        // Exposure compensation is counted in steps up from the device minimum: one step on this
        // model and ten on the next.
        if (Build.MODEL.contains("Nautiz X1")) {
            params.setExposureCompensation(params.getMinExposureCompensation() + 1);
        }

        if (Build.MODEL.contains("PA700")) {
            params.setExposureCompensation(params.getMinExposureCompensation() + 10);
        }

        return params;
    }

    /**
     * Get best focus mode: macro where available, then auto, otherwise the current mode.
     */
    private String getOptimalFocusMode(List<String> supportedFocusModes) {
        // Macro first, then auto, otherwise the current mode; for example a device offering auto
        // and continuous-picture gets auto.
        return supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO) ?
                Camera.Parameters.FOCUS_MODE_MACRO :
                supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ?
                        Camera.Parameters.FOCUS_MODE_AUTO :
                        mCamera.getParameters().getFocusMode();
    }

}
