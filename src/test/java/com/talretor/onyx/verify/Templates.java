/*
 * Builds a repeatable fingerprint template: seeded uniform noise in a 96x96 8-bit image, blurred
 * into a ridge-like texture and given to the core. Equal seeds give equal images, so one seed is
 * one finger.
 */
package com.talretor.onyx.verify;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.core;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/** Test helper: a template that the core makes from a texture; one seed, one finger. */
public class Templates {

    public static FingerprintTemplate finger(int seed) {
        // OpenCV's native library must be loaded before any Mat is made.
        OpenCVLoader.initDebug();
        Mat texture = new Mat(96, 96, CvType.CV_8U);
        Core.setRNGSeed(seed);
        Core.randu(texture, 0, 256);
        Imgproc.GaussianBlur(texture, texture, new Size(7, 7), 0);
        return core.generateFingerprintTemplate(texture);
    }
}
