/*
 * Stateless static helpers for the camera and the captured picture. The image helpers fit
 * together: jpegByteArrayToMat leaves the pixels as stored, getOrientation gives the angle that
 * fastRotate needs to turn them upright, and resizeAndCrop then cuts and scales the centre. The
 * camera-setup helpers pick preview and picture sizes and the display angle from the Activity's
 * display and the camera's info. The OpenCV loading in the static block runs once, when the class
 * is first used, before any helper.
 */
package com.talretor.onyxcamera.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Surface;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Image, geometry and camera-size helpers for the capture pipeline.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * The fingertip sits in the middle of the picture. resizeAndCrop keeps a centred square of
     * this share of the picture's shorter side and scales it to FINGERPRINT_SIZE pixels square.
     */
    private static final double CROP_FRACTION = 0.5;
    private static final int FINGERPRINT_SIZE = 512;

    /**
     * Preview sizes whose aspect ratio differs from the target by at most this much count as
     * matching.
     */
    private static final double ASPECT_TOLERANCE = 0.05;

    static {
        // The image helpers below run OpenCV, possibly before the finger detector loaded it.
        OpenCVLoader.initDebug();
    }

    /**
     * OpenCV's Rect takes x, y, width and height rather than edges, and each is rounded on its
     * own, so RectF(0.4, 0.4, 10.6, 10.6) gives x 0, y 0, width 10, height 10.
     */
    public static Rect rectFToCvRect(RectF rect) {
        return new Rect(
                Math.round(rect.left),
                Math.round(rect.top),
                Math.round(rect.width()),
                Math.round(rect.height()));
    }

    /**
     * Decodes JPEG bytes to an 8-bit grayscale Mat. The EXIF orientation is not applied here;
     * getOrientation reads it for the caller.
     */
    public static Mat jpegByteArrayToMat(byte[] jpeg) {
        // IMREAD_IGNORE_ORIENTATION keeps OpenCV from applying the EXIF rotation itself, so a
        // caller that also rotates by getOrientation never turns the image twice.
        Mat gray = Imgcodecs.imdecode(new MatOfByte(jpeg),
                Imgcodecs.IMREAD_GRAYSCALE | Imgcodecs.IMREAD_IGNORE_ORIENTATION);
        // imdecode reports failure with an empty Mat rather than an exception, so this turns it
        // into one.
        if (gray.empty()) {
            throw new IllegalArgumentException("Failed to decode the JPEG picture.");
        }
        return gray;
    }

    /**
     * @return The clockwise rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF
     * orientation asks for; 0 when it has none.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed values also fall
            // to default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF is treated like none, so the picture is used as stored.
            Log.w(TAG, "Could not read the EXIF orientation", e);
            return 0;
        }
    }

    /**
     * Rotates clockwise by a multiple of 90 degrees (other angles are rounded to one) without
     * interpolation, and returns the result as a new Mat.
     */
    public static Mat fastRotate(Mat image, int angle) {
        // Normalises any angle to 0..3 quarter turns: -90 gives 3 and 450 gives 1, and the second
        // modulo keeps negative remainders positive.
        int quarterTurns = ((Math.round(angle / 90f) % 4) + 4) % 4;
        Mat rotated = new Mat();
        switch (quarterTurns) {
            case 1:
                Core.rotate(image, rotated, Core.ROTATE_90_CLOCKWISE);
                break;
            case 2:
                Core.rotate(image, rotated, Core.ROTATE_180);
                break;
            case 3:
                Core.rotate(image, rotated, Core.ROTATE_90_COUNTERCLOCKWISE);
                break;
            default:
                // Zero turns still copies, so the caller always gets a Mat separate from the
                // input.
                image.copyTo(rotated);
                break;
        }
        return rotated;
    }

    /**
     * Crops the centred square around the fingertip and scales it to FINGERPRINT_SIZE square.
     */
    public static Mat resizeAndCrop(Mat image) {
        // For a 4000x3000 image, side is 1500 and the crop starts at (1250, 750); max keeps the
        // side at least 1.
        int side = Math.max(1, (int) Math.round(Math.min(image.cols(), image.rows()) * CROP_FRACTION));
        Rect crop = new Rect((image.cols() - side) / 2, (image.rows() - side) / 2, side, side);
        Mat fingerprint = new Mat();
        // INTER_AREA when shrinking, as with that 1500 crop, and INTER_CUBIC when enlarging;
        // submat shares the input's pixels, so only the resized result is new.
        Imgproc.resize(image.submat(crop), fingerprint, new Size(FINGERPRINT_SIZE, FINGERPRINT_SIZE),
                0, 0, side > FINGERPRINT_SIZE ? Imgproc.INTER_AREA : Imgproc.INTER_CUBIC);
        return fingerprint;
    }

    /**
     * @return The display's rotation in degrees (0, 90, 180 or 270).
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @param rotation The display rotation in degrees, from getDisplayRotation.
     * @param cameraId The camera whose mounting orientation is used.
     * @return The clockwise angle that shows the camera's image upright on the display.
     */
    public static int getDisplayOrientation(int rotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A front camera mounted at 270 gives 90 on a display at 0, and 0 on a display at 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so its angle is mirrored too.
            return (360 - (info.orientation + rotation) % 360) % 360;
        }
        // A back camera mounted at 90 gives 90 on a display at 0, and 0 on a display at 90.
        return (info.orientation - rotation + 360) % 360;
    }

    /**
     * Picks the preview size whose aspect ratio matches targetRatio and whose height is closest to
     * the display's shorter side; if no size matches the ratio, the closest height of any.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        // Null or empty lists give null, which callers must handle.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        // The shorter display side is compared with each size's height; a 1080x1920 display gives
        // 1080.
        int targetHeight = Math.min(display.x, display.y);

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // With targetRatio 16/9, a 1920x1080 size passes the 0.05 tolerance at ratio 1.778 and
            // wins with difference 0; the strict comparison keeps the first of equally close
            // sizes.
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE
                    && Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // minDiff is still Double.MAX_VALUE here because nothing matched, so this pass takes the
        // closest height regardless of ratio.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * @return The largest picture size, which gives the most fingerprint detail.
     */
    public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes) {
        Camera.Size optimalSize = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (optimalSize == null
                        || (long) size.width * size.height > (long) optimalSize.width * optimalSize.height) {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }
}
