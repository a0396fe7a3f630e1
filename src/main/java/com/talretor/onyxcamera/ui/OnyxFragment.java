package com.talretor.onyxcamera.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyxcamera.tracking.FingerDetectedCallback;
import com.talretor.onyxcamera.ui.reticles.AbstractReticleView;
import com.talretor.onyxcamera.ui.reticles.FingerReticleView;

/**
 * This Fragment provides most captured data integration into your
 * application.
 *
 * After creating an OnyxFragment, use it to set a capture configuration and
 * any callbacks for receiving captured data. Then start auto or manual capture using
 * {@link #startOneShotAutoCapture()} or {@link #startOneShotManualCapture()}, respectively.
 */
public class OnyxFragment extends Fragment {

    /**
     * Built in onCreate and null until then, so every setter below stores its value in a field and
     * forwards it only once the preview exists.
     */
    private OnyxPreview mCameraPreview;

    private Camera mCamera;

    private CaptureConfiguration mCaptureConfig = null;

    private ErrorCallback mErrorCallback = null;

    private FingerDetectedCallback mDetectedCallback = null;

    private float mReticleScale = 1.0f;

    private AbstractReticleView mReticleView;

    private int mReticleVisibility = View.VISIBLE;

    private long mStabilityThreshold = 1000L;

    /**
     * Once startOneShotAutoCapture sets this it is never cleared here, so every later onResume
     * arms auto capture again.
     */
    private boolean mStartAutoCapture = false;

    /**
     * Kept so that onResume can apply it to each newly opened camera.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_TORCH;

    private LayoutPreference mLayoutPreference = LayoutPreference.UPPER_THIRD;

    /**
     * The {ErrorCallback} interface describes a callback method
     * for errors in the capture process or other behaviors that Onyx
     * detects.
     *
     * Currently the detectable error types are specified in
     * {@link ErrorCallback.Error}.
     */
    public interface ErrorCallback {

        /**
         * The {Error} enum describes different error types that the
         * {ErrorCallback} may receive.
         */
        public static enum Error {

            /**
             * This error indicates that auto-focus either could not handle
             * the scene as given or that hardware auto-focus failed for some
             * reason. Consider allowing users to tap the screen to initiate
             * a capture as a fallback.
             */
            AUTOFOCUS_FAILURE,

            /**
             * This error indicates a general camera failure and thus capture
             * cannot continue.
             */
            CAMERA_FAILURE,

            /**
             * This error indicates a licensing failure and thus
             * capture cannot continue.
             */
            LICENSING_FAILURE,

            /**
             * This error indicates a failure in the Onyx fingerprint capture
             * pipeline, which was unable to produce any templates.
             */
            FINGERPRINT_CAPTURE_FAILURE,

        }

        /**
         * Receive an error from the {@link OnyxFragment}.
         *
         * @param error    The error type to identify specific errors.
         * @param message  The error message.
         * @param e        An Exception, if applicable, or <code>null</code>.
         */
        void onError(Error error, String message, Exception e);

    }

    /**
     * The {CaptureAnimationCallback} interface describes a callback method
     * for handling animation when a fingerprint is captured.
     */
    public interface CaptureAnimationCallback {

        /**
         * Receive a callback as soon as capture begins and again when
         * capture completes.
         *
         * @param onoff  <code>true</code> when fingerprint capture begins
         *               and <code>false</code> when it ends.
         */
        void onCapturing(boolean onoff);

    }

    /**
     * The {RawBitmapCallback} interface describes a callback method
     * for receiving raw RGB data.
     */
    public interface RawBitmapCallback {

        /**
         * Receive a raw Bitmap from the {@link OnyxFragment}.
         *
         * @param raw  The raw RGB bitmap.
         */
        void onRawBitmapReady(Bitmap raw);
    }

    /**
     * The {ProcessedBitmapCallback} interface describes a callback method
     * for receiving a fully processed fingerprint.
     */
    public interface ProcessedBitmapCallback {

        /**
         * Receive a processed, cropped, grayscale Bitmap from the {@link OnyxFragment}.
         *
         * @param processed     Fully-processed grayscale fingerprint
         * @param captureInfo   Information on the captured fingerprint
         */
        void onProcessedBitmapReady(Bitmap processed, CaptureMetrics captureInfo);
    }

    /**
     * The {EnhancedBitmapCallback} interface describes a callback method
     * for receiving a fingerprint which has had advanced Onyx enhancement
     * applied.
     */
    public interface EnhancedBitmapCallback {

        /**
         * Receive an enhanced Bitmap from the {@link OnyxFragment}.
         *
         * @param enhanced      The enhanced bitmap.
         * @param captureInfo   Information on the captured fingerprint
         */
        void onEnhancedBitmapReady(Bitmap enhanced, CaptureMetrics captureInfo);
    }

    /**
     * The {WsqCallback} interface describes a callback method
     * for receiving compressed WSQ bytes.
     */
    public interface WsqCallback {

        /**
         * Receive a WSQ byte array from the {@link OnyxFragment}.
         *
         * @param wsq           The embedded byte array containing WSQ data.
         * @param captureInfo   Information on the captured fingerprint
         */
        void onWsqReady(byte[] wsq, CaptureMetrics captureInfo);
    }

    /**
     * The {FingerprintTemplateCallback} interface describes a callback method
     * for receiving a fingerprint template.
     */
    public interface FingerprintTemplateCallback {

        /**
         * Receive a ready fingerprint template from the {@link OnyxFragment}.
         *
         * @param template  The template
         */
        void onFingerprintTemplateReady(FingerprintTemplate template);
    }

    /**
     * Read only in onCreate and onCreateView, so changing it afterwards affects neither the
     * preview nor the layout.
     */
    public static enum LayoutPreference {
        UPPER_THIRD,
        FULL
    }

    /**
     * Create the OnyxFragment and any corresponding views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A reticle given to setReticleView before creation is kept. Otherwise the default finger
        // reticle is used.
        if (mReticleView == null) {
            mReticleView = new FingerReticleView(getActivity());
        }

        // Reapply the scale and visibility that setters stored before any reticle view existed.
        mReticleView.setReticleScale(mReticleScale);
        mReticleView.setVisibility(mReticleVisibility);

        // The preview takes the layout preference now, and a later setLayoutPreference does not
        // reach it.
        mCameraPreview = new OnyxPreview(
                getActivity(),
                mReticleView,
                mLayoutPreference);

        // Push the values that setters stored before the preview existed.
        mCameraPreview.setCaptureConfiguration(mCaptureConfig);
        mCameraPreview.setErrorCallback(mErrorCallback);
        mCameraPreview.setStabilityThreshold(mStabilityThreshold);
        mCameraPreview.addFingerDetectedCallback(mDetectedCallback);

        // Reference current camera
        mNumberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Each back-facing camera overwrites the index, so the highest-indexed one wins. With no
        // back-facing camera the index stays at 0. With no camera at all, the open call in
        // onResume fails and is reported as CAMERA_FAILURE.
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCurrentCamera = i;
            }
        }
    }

    /**
     * On {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}, we lay out the camera
     * preview according to the layout preference and place the reticle over the full layout.
     * For custom layouts, you may wish to override this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout cameraFragmentLayout = new RelativeLayout(getActivity());
        cameraFragmentLayout.setLayoutParams(fullscreenParams);
        // Children draw in the order they are added, so the reticle, added last, sits over the
        // preview in both layouts. A view recreated without onCreate, as from the back stack,
        // takes the preview and reticle out of the layout they were in first.
        detachFromParent(mCameraPreview);
        detachFromParent(mReticleView);
        if (mLayoutPreference == LayoutPreference.UPPER_THIRD) {
            cameraFragmentLayout.addView(createUpperThirdLayout());
        } else {
            cameraFragmentLayout.addView(mCameraPreview, fullscreenParams);
        }
        cameraFragmentLayout.addView(mReticleView, fullscreenParams);

        return cameraFragmentLayout;
    }

    private static void detachFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Weight sum for the upper-third layout. OnyxPreview multiplies the view height by 3 when it
     * maps finger locations for this layout, so this value and the weights below must stay in step
     * with that factor.
     */
    public static final float LAYOUT_ROWS = 3.0f;

    private LinearLayout createUpperThirdLayout() {
        LinearLayout previewLayout = new LinearLayout(getActivity());
        previewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewLayout.setOrientation(LinearLayout.VERTICAL);
        previewLayout.setWeightSum(LAYOUT_ROWS);
        // Preview weight 2 and spacer weight 1 are set against LAYOUT_ROWS. Both children are
        // MATCH_PARENT, so LinearLayout sets their heights from these weights.
        previewLayout.addView(mCameraPreview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2.0f));
        previewLayout.addView(new View(getActivity()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f));

        return previewLayout;
    }

    /**
     * OnyxFragment opens the Camera on its {@link Fragment#onResume()} method
     * and starts a capture, if autocapture has been set.
     *
     * The Camera is released again in {@link Fragment#onPause()}.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The camera is opened on every resume and released in onPause. If opening fails,
            // mCamera stays null and onPause releases nothing.
            mCamera = Camera.open(mCurrentCamera);
            // The id must be set before setCamera, which may start the preview at once and derives
            // the display orientation from this id.
            mCameraPreview.setCameraId(mCurrentCamera);
            mCameraPreview.setCamera(mCamera);
            // Flash is set after setCamera because the preview ignores flash changes while it has
            // no camera.
            mCameraPreview.setFlashMode(mFlashMode);
            if (mStartAutoCapture) {
                mCameraPreview.startOneShotAutoCapture();
            }
        } catch (Exception e) {
            // Without an error callback the failure is dropped silently.
            if (mErrorCallback != null) {
                mErrorCallback.onError(ErrorCallback.Error.CAMERA_FAILURE,
                        "Failed to open the camera.",
                        e);
            }
        }
    }

    /**
     * On pause, release the Camera so other apps can open it.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseCameraSafely();
    }

    /**
     * The order matters. The preview drops its camera reference first, so its focus and capture
     * calls stop using the camera. Preview frames are then stopped and the frame callback cleared
     * before release. Finally the field is nulled, so a second call does nothing.
     */
    private void releaseCameraSafely() {
        if (mCamera != null) {
            mCameraPreview.setCamera(null);
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Set the Capture configuration.
     *
     * @param captureConfig
     */
    public void setCaptureConfiguration(CaptureConfiguration captureConfig) {
        // If called before onCreate, the value is stored for it; if the preview already exists, it
        // is forwarded at once. The other setters follow the same pattern.
        mCaptureConfig = captureConfig;
        if (mCameraPreview != null) {
            mCameraPreview.setCaptureConfiguration(mCaptureConfig);
        }
    }

    /**
     * Set or unset the callback for handling errors while in the capture process.
     *
     * @param errorCallback  The ErrorCallback object
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
        if (mCameraPreview != null) {
            mCameraPreview.setErrorCallback(mErrorCallback);
        }
    }

    /**
     * Set time duration for steady reticle
     *
     * @param stabilityThreshold
     */
    public void setStabilityThreshold(long stabilityThreshold) {
        mStabilityThreshold = stabilityThreshold;
        if (mCameraPreview != null) {
            mCameraPreview.setStabilityThreshold(mStabilityThreshold);
        }
    }

    /**
     * Start automatic one-shot capture.
     *
     * This will only activate automatic capture, not reset it once performed.
     */
    public void startOneShotAutoCapture() {
        mStartAutoCapture = true;
        if (mCameraPreview != null && mStartAutoCapture) {
            mCameraPreview.startOneShotAutoCapture();
        }
    }

    /**
     * Start manually-triggered one-shot capture. This runs auto-focus right away
     * and captures a fingerprint if focusing succeeds.
     */
    public void startOneShotManualCapture() {
        // If called before onCreate, this does nothing and is not remembered, unlike auto capture.
        if (mCameraPreview != null) {
            mCameraPreview.startOneShotManualCapture();
        }
    }

    /**
     * Add a callback which is notified when a finger is detected.
     *
     * @param detectedCallback           The detection callback handler object.
     */
    public void addFingerDetectedCallback(FingerDetectedCallback detectedCallback) {
        // Only the latest callback is kept for onCreate, while each call after creation is
        // forwarded to the preview's add method.
        mDetectedCallback = detectedCallback;
        if (mCameraPreview != null) {
            mCameraPreview.addFingerDetectedCallback(mDetectedCallback);
        }
    }

    /**
     * Set a custom reticle for your use case.
     *
     * The reticle is only used if it is set before the OnyxFragment is created.
     *
     * @param reticleView Replace Onyx's reticle with a custom dialog
     */
    public void setReticleView(AbstractReticleView reticleView) {
        // Only onCreate reads this, so a view set afterwards is never shown.
        mReticleView = reticleView;
    }

    /**
     * Set the reticle scale based on a float.
     *
     * @param scale the scale to use when rendering reticles.
     */
    public void setReticleScale(float scale) {
        mReticleScale = scale;
        if (mReticleView != null) {
            mReticleView.setReticleScale(mReticleScale);
        }
    }

    /**
     * Set the desired reticle visibility.
     *
     * @param visibility one of {@link View#INVISIBLE}, {@link View#VISIBLE}, or {@link View#GONE}.
     */
    public void setReticleVisibility(int visibility) {
        mReticleVisibility = visibility;
        if (mReticleView != null) {
            mReticleView.setVisibility(mReticleVisibility);
        }
    }

    /**
     * Indicate the desired flash mode.
     * Use {@code Camera.Parameters.FLASH_MODE_*} values, though they are
     * not all guaranteed to be supported. The default is {@link Camera.Parameters#FLASH_MODE_TORCH}.
     *
     * The current implementation will use the most flash-enabled mode available
     * on a device if the intended mode is unsupported.
     *
     * @param flashMode
     */
    public void setFlashMode(String flashMode) {
        // Kept so that the next onResume reapplies it to a newly opened camera.
        mFlashMode = flashMode;
        if (mCameraPreview != null) {
            mCameraPreview.setFlashMode(flashMode);
        }
    }

    /**
     * The OnyxFragment defaults to UPPER_THIRD, which shows the preview in the
     * upper two thirds of the layout and leaves the bottom third empty.
     * Change this to FULL to let the preview fill the whole layout.
     * Only takes effect if set before the OnyxFragment is created.
     *
     * @param layoutPreference
     */
    public void setLayoutPreference (LayoutPreference layoutPreference) {
        mLayoutPreference = layoutPreference;
    }

    // Number of cameras
    private int mNumberOfCameras;

    // Which camera to open (the last back-facing one, otherwise the first).
    private int mCurrentCamera;

}
