/*
 * Drives OnyxFragment in a bare activity under Robolectric, with ShadowJpegCamera shadowing the
 * camera and counting pictures, and a RecordingReticle logging the autofocus states the fragment
 * pushes. setUp registers a front and a back camera and clears the License singleton and the
 * shadow's static fields. start() adds the fragment with a config, callbacks and a 500 ms
 * stability threshold and takes its camera by reflection. showSurface() and detect() reach into
 * the fragment's preview to send the surface and finger-detector events a device would.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.TextureView;

import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.tracking.Fingertip;
import com.talretor.onyxcamera.ui.reticles.AbstractReticleView;
import com.talretor.onyxcamera.ui.reticles.FingerReticleView;
import com.talretor.onyxcamera.ui.transforms.CenterCropTransformFactory;
import com.talretor.onyxcamera.ui.transforms.TextureViewTransformFactory;
import com.talretor.onyxcamera.ui.transforms.TransformFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.talretor.onyxcamera.ui.OnyxFragment.ErrorCallback.Error.*;
import static com.talretor.onyxcamera.ui.reticles.Reticle.AutoFocusState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class OnyxFragmentTest {

    /** A reticle that records its autofocus states; its active region is (0, 0)-(100, 100). */
    static class RecordingReticle extends AbstractReticleView {
        /**
         * Appended in call order, so tests compare whole sequences.
         */
        final List<AutoFocusState> states = new ArrayList<>();

        RecordingReticle(Context context) {
            super(context);
            setActiveRegion(new RectF(0, 0, 100, 100));
        }

        @Override
        public void onAutoFocusStateChanged(AutoFocusState state) {
            states.add(state);
        }

        /**
         * Draws nothing; only state changes matter here.
         */
        @Override
        public void onDrawReticle(Canvas canvas) {
        }
    }

    private final List<OnyxFragment.ErrorCallback.Error> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private RecordingReticle reticle;
    private OnyxFragment fragment;
    private Camera camera;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(License.class, "instance", null);
        // Reset so no JPEG or picture count remains from another test.
        ShadowJpegCamera.jpeg = null;
        ShadowJpegCamera.pictures = 0;
        // A device with a front camera (0) and a back camera (1) mounted at 90 degrees.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera's 90-degree mounting is what appears below as display orientation 90.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
    }

    private void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reticle = new RecordingReticle(activity);
        CaptureConfiguration config = new CaptureConfiguration();
        config.setFingerprintTemplateCallback(template -> messages.add("template"));
        fragment = new OnyxFragment();
        fragment.setReticleView(reticle);
        fragment.setCaptureConfiguration(config);
        fragment.setErrorCallback((error, message, e) -> {
            errors.add(error);
            messages.add(message);
        });
        // 500 ms, which is why the auto-capture tests sleep 550 ms between detections, just past
        // it.
        fragment.setStabilityThreshold(500);
        // commitNow brings the fragment up to the activity's state before returning, so mCamera is
        // read after that.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        camera = ReflectionHelpers.getField(fragment, "mCamera");
    }

    /** The preview's surface arrives (and goes), as the system reports it on a device. */
    private void showSurface() {
        OnyxPreview preview = ReflectionHelpers.getField(fragment, "mCameraPreview");
        // The TextureView is the preview's first child.
        TextureView texture = (TextureView) preview.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The surface is reported available and then destroyed in the same call, at the view's
        // current size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
    }

    /** The finger detector reports a fingertip at (x, y) with the given focus measure. */
    private void detect(double x, double y, double focus) {
        Handler detector = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mCameraPreview"), "mDetectorHandler");
        // The Fingertip goes to the preview's detector handler as a message, and idle() then runs
        // it on the main looper.
        detector.obtainMessage(0, new Fingertip(new Point(x, y), focus)).sendToTarget();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void resumeOpensTheBackCameraAndConfiguresIt() {
        start();
        showSurface();

        // Id 1 is the back camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters params = camera.getParameters();
        assertEquals("800x600", params.get("picture-size"));
        // The preview only has to keep the picture's 4:3 ratio, within 0.05.
        assertEquals(800 / 600.0, params.getPreviewSize().width / (double) params.getPreviewSize().height, 0.05);
        assertEquals(ImageFormat.NV21, params.getPreviewFormat());
        // Torch is asked for but not offered (auto, on, off): on. No macro: auto.
        assertEquals("on", params.getFlashMode());
        assertEquals("auto", params.getFocusMode());
        // A focus area 100 wide and a metering area 120 wide, both centred in the camera's
        // -1000..1000 area coordinates.
        assertEquals(new Rect(-50, -50, 50, 50), params.getFocusAreas().get(0).rect);
        assertEquals(new Rect(-60, -60, 60, 60), params.getMeteringAreas().get(0).rect);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        Camera.ErrorCallback cameraErrors = ReflectionHelpers.getField(camera, "mErrorCallback");
        // A server-died camera error reaches the error callback once, as CAMERA_FAILURE.
        cameraErrors.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        assertEquals(asList(CAMERA_FAILURE), errors);
    }

    @Test
    public void flashAndFocusTakeTheBestModeTheCameraOffers() {
        // Sets the offered modes on the back camera before the fragment opens it; with these,
        // torch and macro must win over off and auto.
        Camera.Parameters offered = Camera.open(1).getParameters();
        offered.set("flash-mode-values", "off,torch");
        offered.set("focus-mode-values", "auto,macro");
        start();
        showSurface();

        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals("macro", camera.getParameters().getFocusMode());
        // setFlashMode applies at once to the open camera.
        fragment.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void manualCaptureFocusesThenHandsThePictureToTheCaptureTask() {
        // An empty JPEG: the licence refuses before the picture is decoded.
        ShadowJpegCamera.jpeg = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        // AsyncTasks then run inline on the posting thread, so the capture task finishes without a
        // background wait.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        fragment.startOneShotManualCapture();
        // A manual capture starts by focusing and takes no picture yet.
        assertEquals(asList(FOCUSING), reticle.states);

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(asList(FOCUSING, FOCUSED), reticle.states);
        assertEquals(1, ShadowJpegCamera.pictures);
        // Delivers the results the task posted to the main looper.
        shadowOf(getMainLooper()).idle();
        // The task ran: no key was validated, so it ends in a licensing failure.
        assertEquals(asList(LICENSING_FAILURE), errors);

        // One second later the reticle returns to IDLE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList(FOCUSING, FOCUSED, IDLE), reticle.states);
    }

    @Test
    public void failedAutofocusIsReportedAndTakesNoPicture() {
        start();
        fragment.startOneShotManualCapture();
        // A failed focus must report AUTOFOCUS_FAILURE and take no picture.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);

        assertEquals(asList(FOCUSING, AUTOFOCUS_FAILED), reticle.states);
        assertEquals(asList(AUTOFOCUS_FAILURE), errors);
        assertEquals(0, ShadowJpegCamera.pictures);
    }

    @Test
    public void autoCaptureTakesOnePictureOfAFingerHeldStillInTheReticle() throws Exception {
        start();
        fragment.startOneShotAutoCapture();
        // (300, 300) lies outside the reticle's 0..100 region, so even a finger held past the
        // threshold starts nothing.
        detect(300, 300, 0.5);
        Thread.sleep(550);
        detect(300, 300, 0.5);
        assertTrue("a finger outside the reticle never settles", reticle.states.isEmpty());

        // Inside the region, the first report starts the timer and the second, 550 ms later, is
        // past the 500 ms threshold and starts autofocus.
        detect(50, 50, 0.5);
        Thread.sleep(550);
        detect(50, 50, 0.5);
        assertEquals(asList(FOCUSING), reticle.states);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Each further detection advances one step: first to FOCUSED, then to taking the picture.
        detect(50, 50, 0.5);
        assertEquals(asList(FOCUSING, FOCUSED), reticle.states);
        detect(50, 50, 0.5);
        assertEquals(1, ShadowJpegCamera.pictures);

        // Holding still again after the picture starts no second round.
        Thread.sleep(550);
        detect(50, 50, 0.5);
        assertEquals("one shot", asList(FOCUSING, FOCUSED), reticle.states);
    }

    @Test
    public void lowFocusIsReportedAndTrackingResumes() throws Exception {
        start();
        fragment.startOneShotAutoCapture();
        // At focus 0.05 a settled finger still starts autofocus, but the low-focus frames after it
        // end the attempt as failed with one error and message.
        detect(50, 50, 0.05);
        Thread.sleep(550);
        detect(50, 50, 0.05);
        for (int frame = 0; frame < 5; frame++) {
            detect(50, 50, 0.05);
        }
        assertEquals(asList(FOCUSING, AUTOFOCUS_FAILED), reticle.states);
        assertEquals(asList(AUTOFOCUS_FAILURE), errors);
        assertEquals(asList("Finger focus is too low."), messages);

        // The next detection starts focusing again, so tracking has resumed, still without a
        // picture.
        detect(50, 50, 0.05);
        assertEquals(asList(FOCUSING, AUTOFOCUS_FAILED, FOCUSING), reticle.states);
        assertEquals(0, ShadowJpegCamera.pictures);
    }

    @Test
    public void aViewRecreatedWithoutOnCreateTakesThePreviewAndReticleAgain() {
        start();
        // Detach and attach destroy and rebuild the fragment's view without calling onCreate, and
        // the reticle must be placed in the new view.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(fragment.getView(), reticle.getParent());
    }

    @Test
    public void fingerReticleIsRedrawnAtANewScale() {
        // Drawn at the default scale, then again at scale 2; the path from the second draw must
        // end at the active region's bottom, within 1 px.
        FingerReticleView view = new FingerReticleView(Robolectric.buildActivity(Activity.class).get());
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888));
        view.onDraw(canvas);
        view.setReticleScale(2);
        view.onDraw(canvas);
        RectF bounds = new RectF();
        ReflectionHelpers.<Path>getField(view, "mFingerPath").computeBounds(bounds, true);
        assertEquals(view.getActiveRegion().bottom, bounds.bottom, 1);
    }

    @Test
    public void centerCropStretchesTheHeightOfAPreviewTallerThanTheView() {
        for (TransformFactory factory : asList(new CenterCropTransformFactory(), new TextureViewTransformFactory())) {
            float[] corners = {0, 0, 1000, 1000};
            // The height doubles about the centre and x is unchanged: y = 0 maps to -500 and y =
            // 1000 to 1500, and both factories must agree.
            factory.makeTransform(1000, 1000, 1000, 2000).mapPoints(corners);
            assertArrayEquals(new float[] {0, -500, 1000, 1500}, corners, 0.5f);
        }
    }
}
