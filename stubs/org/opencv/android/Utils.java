// Stand-in for OpenCV for Android's Utils (its natives can't load on a JVM): copies Mat pixels into a Bitmap.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Converts between OpenCV images and Android bitmaps.
 */
public class Utils {

    /**
     * Copies the pixels of an 8-bit gray, BGR or RGBA Mat into a Bitmap of the same size.
     *
     * @param mat    CV_8UC1 (gray), CV_8UC3 (BGR) or CV_8UC4 (RGBA) image.
     * @param bitmap Mutable bitmap as large as the Mat.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap size must match the Mat size " + width + "x" + height);
        }
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4: " + mat);
        }
        Mat continuous = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[width * height * channels];
        continuous.get(0, 0, data);

        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            if (channels == 1) {
                int v = data[o] & 0xff;
                pixels[i] = Color.argb(255, v, v, v);
            } else if (channels == 3) {
                // Three channels are read as BGR here, with red taken from the third byte, whereas
                // OpenCV for Android's matToBitmap treats CV_8UC3 as RGB, so the two show red and
                // blue swapped.
                pixels[i] = Color.argb(255, data[o + 2] & 0xff, data[o + 1] & 0xff, data[o] & 0xff);
            } else {
                pixels[i] = Color.argb(data[o + 3] & 0xff, data[o] & 0xff, data[o + 1] & 0xff, data[o + 2] & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
