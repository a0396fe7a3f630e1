// Stand-in for the Onyx core library's core functions (the maker's native code can't be had): a small fingerprint pipeline on OpenCV.
package com.talretor.onyx;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Finger tracking, focus, preprocessing, quality, enhancement, templates and matching.
 *
 * Tracking finds the largest bright blob of a frame (a finger lit by the torch) and takes as its
 * tip the outline point farthest from where the blob meets the frame's border. Enhancement runs a
 * bank of Gabor filters tuned to the estimated ridge period and picks, at each pixel, the one that
 * follows the local ridge orientation. A template is the zero-mean enhanced ridge image inside the
 * foreground; two templates are compared by normalised cross-correlation over shifts and small
 * rotations, and the score is 100 times the square of the best correlation, so that identical
 * ridge images score 100 and unrelated ones stay far below 34.
 */
public class core {

    static {
        OpenCVLoader.initDebug();
    }

    /** Standard deviation, in gray levels, below which a frame or blob holds no finger. */
    private static final double MIN_FINGER_CONTRAST = 10.0;
    /** Share of the frame that a finger blob covers at least and at most. */
    private static final double MIN_FINGER_AREA = 0.03;
    private static final double MAX_FINGER_AREA = 0.98;
    /** RMS fine detail, in gray levels, that gives a focus measure of 1. */
    private static final double FOCUS_FULL_SCALE = 20.0;
    /** Largest side of the image that the focus quality of a capture is measured on. */
    private static final int FOCUS_IMAGE_SIZE = 320;
    /** Smallest local standard deviation, in gray levels, of fingerprint foreground. */
    private static final double MIN_RIDGE_STD = 4.0;
    /** Side of the blocks that foreground and ridge coherence are measured over. */
    private static final int BLOCK_SIZE = 16;
    /** Ridge periods, in pixels, that the period estimate looks between, and its fallback. */
    private static final double MIN_RIDGE_PERIOD = 4.0;
    private static final double MAX_RIDGE_PERIOD = 25.0;
    private static final double DEFAULT_RIDGE_PERIOD = 9.0;
    private static final int GABOR_ORIENTATIONS = 8;
    /** Largest side of a template's ridge image. */
    private static final int TEMPLATE_MAX_SIZE = 256;
    /** Share of each side of the probe that is slid over the gallery image. */
    private static final double MATCH_CROP = 0.7;
    /** Rotations of the probe tried, in degrees: -12 to 12 in steps of 2. */
    private static final double MATCH_ANGLE_LIMIT = 12.0;
    private static final double MATCH_ANGLE_STEP = 2.0;

    // ---------------------------------------------------------------------------------------
    // Finger tracking

    /**
     * Finds the finger in a preview frame.
     *
     * @param frame BGR (or gray) frame.
     * @return The finger, or a Finger whose tip is (-1, -1) when the frame holds none.
     */
    public static Finger findFinger(Mat frame) {
        Mat gray = toGray(frame);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);

        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stdDev = new MatOfDouble();
        Core.meanStdDev(gray, mean, stdDev);
        if (stdDev.toArray()[0] < MIN_FINGER_CONTRAST) {
            return new Finger();
        }

        Mat binary = new Mat();
        Imgproc.threshold(gray, binary, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(7, 7));
        Imgproc.morphologyEx(binary, binary, Imgproc.MORPH_OPEN, kernel);
        Imgproc.morphologyEx(binary, binary, Imgproc.MORPH_CLOSE, kernel);

        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(binary, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        MatOfPoint largest = null;
        double largestArea = 0;
        for (MatOfPoint contour : contours) {
            double area = Imgproc.contourArea(contour);
            if (area > largestArea) {
                largestArea = area;
                largest = contour;
            }
        }
        double frameArea = gray.total();
        if (largest == null || largestArea < MIN_FINGER_AREA * frameArea
                || largestArea > MAX_FINGER_AREA * frameArea) {
            return new Finger();
        }

        Mat mask = Mat.zeros(gray.size(), CvType.CV_8UC1);
        List<MatOfPoint> outline = new ArrayList<MatOfPoint>();
        outline.add(largest);
        Imgproc.drawContours(mask, outline, 0, new Scalar(255), Imgproc.FILLED);
        Mat background = new Mat();
        Core.bitwise_not(mask, background);
        if (Core.mean(gray, mask).val[0] - Core.mean(gray, background).val[0] < MIN_FINGER_CONTRAST) {
            return new Finger();
        }

        return new Finger(findTip(largest.toArray(), gray.cols(), gray.rows()), mask);
    }

    /**
     * The tip is the outline point farthest from the middle of the outline's points on the frame
     * border, where the finger enters; a blob that touches no border takes the point farthest from
     * its centre.
     */
    private static Point findTip(Point[] outline, int width, int height) {
        double baseX = 0;
        double baseY = 0;
        int onBorder = 0;
        for (Point p : outline) {
            if (p.x <= 1 || p.y <= 1 || p.x >= width - 2 || p.y >= height - 2) {
                baseX += p.x;
                baseY += p.y;
                onBorder++;
            }
        }
        if (onBorder > 0) {
            baseX /= onBorder;
            baseY /= onBorder;
        } else {
            Moments m = Imgproc.moments(new MatOfPoint(outline));
            baseX = m.m10 / m.m00;
            baseY = m.m01 / m.m00;
        }
        Point tip = outline[0];
        double farthest = -1;
        for (Point p : outline) {
            double d = (p.x - baseX) * (p.x - baseX) + (p.y - baseY) * (p.y - baseY);
            if (d > farthest) {
                farthest = d;
                tip = p;
            }
        }
        return tip.clone();
    }

    /**
     * Measures how sharp the finger is: the RMS of the fine detail (the image less its Gaussian
     * blur of sigma 1.5) over the finger, less its rim, scaled so that 20 gray levels give 1.
     * Autocapture takes 0.15 or more as focused.
     *
     * @param frame  The frame the finger was found in.
     * @param finger The finger; without one the whole frame is measured.
     * @return The focus measure, from 0 to 1.
     */
    public static double focusMeasure(Mat frame, Finger finger) {
        Mat region = null;
        if (finger != null && finger.getMask() != null) {
            region = new Mat();
            Imgproc.erode(finger.getMask(), region,
                    Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(7, 7)));
            if (Core.countNonZero(region) == 0) {
                region = null;
            }
        }
        return measureFocus(toGray(frame), region);
    }

    private static double measureFocus(Mat gray, Mat region) {
        Mat image = new Mat();
        gray.convertTo(image, CvType.CV_32F);
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(image, blurred, new Size(0, 0), 1.5);
        Mat detail = new Mat();
        Core.subtract(image, blurred, detail);
        Core.multiply(detail, detail, detail);
        double meanSquare = region == null ? Core.mean(detail).val[0] : Core.mean(detail, region).val[0];
        return Math.min(1.0, Math.sqrt(meanSquare) / FOCUS_FULL_SCALE);
    }

    // ---------------------------------------------------------------------------------------
    // Capture processing

    /**
     * Evens out the contrast of a captured fingerprint (CLAHE) and softens pixel noise.
     *
     * @param raw       Gray (or BGR) fingerprint image.
     * @param processed Receives the 8-bit gray result, as large as raw.
     * @return The focus quality of raw, on the scale of focusMeasure.
     */
    public static double preprocessFingerprint(Mat raw, Mat processed) {
        Mat gray = toGray(raw);

        Mat small = gray;
        double scale = FOCUS_IMAGE_SIZE / (double) Math.max(gray.cols(), gray.rows());
        if (scale < 1.0) {
            small = new Mat();
            Imgproc.resize(gray, small, new Size(), scale, scale, Imgproc.INTER_AREA);
        }
        double focusQuality = measureFocus(small, null);

        Mat equalized = new Mat();
        Imgproc.createCLAHE(2.0, new Size(8, 8)).apply(gray, equalized);
        Imgproc.GaussianBlur(equalized, processed, new Size(3, 3), 0);
        return focusQuality;
    }

    /**
     * Rates a fingerprint image by the coherence of its ridge orientation over the foreground
     * and by how much of the image the foreground fills.
     *
     * @param processed Gray fingerprint image.
     * @return The NFIQ-style level (1 best, 5 worst) and the 0..1 score it comes from.
     */
    public static NfiqMetrics computeNfiq(Mat processed) {
        Mat gray = toGray(processed);
        Mat foreground = foregroundMask(gray);
        int foregroundPixels = Core.countNonZero(foreground);
        if (foregroundPixels == 0) {
            return new NfiqMetrics(5, 0.0);
        }

        Mat image = new Mat();
        gray.convertTo(image, CvType.CV_32F);
        Mat[] tensor = structureTensor(image, new Size(BLOCK_SIZE, BLOCK_SIZE), 0);
        Mat anisotropy = new Mat();
        Core.magnitude(tensor[0], tensor[1], anisotropy);
        Mat energy = tensor[2];
        Core.add(energy, new Scalar(1e-6), energy);
        Mat coherence = new Mat();
        Core.divide(anisotropy, energy, coherence);

        double meanCoherence = Core.mean(coherence, foreground).val[0];
        double filled = foregroundPixels / (double) gray.total();
        double score = Math.max(0.0, Math.min(1.0, meanCoherence * Math.min(1.0, filled / 0.4)));
        int level = score >= 0.75 ? 1 : score >= 0.6 ? 2 : score >= 0.45 ? 3 : score >= 0.3 ? 4 : 5;
        return new NfiqMetrics(level, score);
    }

    /**
     * Enhances the ridges with Gabor filters that follow the local ridge orientation and period.
     *
     * @param processed  Gray fingerprint image.
     * @param enhanced   Receives the 8-bit result: ridges dark, valleys light, background white.
     * @param energyMask Receives the 8-bit foreground mask (255 where ridges are).
     */
    public static void enhanceFingerprint(Mat processed, Mat enhanced, Mat energyMask) {
        Mat gray = toGray(processed);
        Mat foreground = foregroundMask(gray);
        Mat image = new Mat();
        gray.convertTo(image, CvType.CV_32F);
        Core.subtract(image, new Scalar(Core.mean(image, foreground).val[0]), image);

        double period = estimateRidgePeriod(image, foreground);

        // The orientation of greatest change, across the ridges, at each pixel, in 0..PI.
        Mat[] tensor = structureTensor(image, new Size(0, 0), period);
        Mat angle = new Mat();
        Core.phase(tensor[0], tensor[1], angle);
        float[] angles = new float[(int) angle.total()];
        angle.get(0, 0, angles);
        int[] bins = new int[angles.length];
        for (int i = 0; i < angles.length; i++) {
            bins[i] = (int) Math.round(angles[i] / 2.0 / (Math.PI / GABOR_ORIENTATIONS)) % GABOR_ORIENTATIONS;
        }

        double sigma = 0.5 * period;
        int kernelSize = 2 * (int) Math.round(3 * sigma) + 1;
        float[] result = new float[angles.length];
        float[] response = new float[angles.length];
        for (int k = 0; k < GABOR_ORIENTATIONS; k++) {
            double theta = k * Math.PI / GABOR_ORIENTATIONS;
            Mat kernel = Imgproc.getGaborKernel(new Size(kernelSize, kernelSize), sigma, theta,
                    period, 1.0, 0.0, CvType.CV_32F);
            Core.subtract(kernel, new Scalar(Core.mean(kernel).val[0]), kernel);
            Mat filtered = new Mat();
            Imgproc.filter2D(image, filtered, CvType.CV_32F, kernel);
            filtered.get(0, 0, response);
            for (int i = 0; i < bins.length; i++) {
                if (bins[i] == k) {
                    result[i] = response[i];
                }
            }
        }
        Mat ridges = new Mat(gray.size(), CvType.CV_32F);
        ridges.put(0, 0, result);

        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stdDev = new MatOfDouble();
        Core.meanStdDev(ridges, mean, stdDev, foreground);
        double spread = Math.max(2.5 * stdDev.toArray()[0], 1e-6);
        ridges.convertTo(enhanced, CvType.CV_8U, 127.0 / spread, 128.0);
        Mat background = new Mat();
        Core.bitwise_not(foreground, background);
        enhanced.setTo(new Scalar(255), background);
        foreground.copyTo(energyMask);
    }

    /**
     * Makes a template from an enhanced image and its foreground mask.
     */
    public static FingerprintTemplate generateFingerprintTemplate(Mat enhanced, Mat energyMask) {
        Mat gray = toGray(enhanced);
        Mat mask = energyMask.empty() ? new Mat(gray.size(), CvType.CV_8UC1, new Scalar(255)) : energyMask;
        Mat ridges = new Mat();
        gray.convertTo(ridges, CvType.CV_32F);
        Core.subtract(ridges, new Scalar(Core.mean(ridges, mask).val[0]), ridges);
        Mat background = new Mat();
        Core.compare(mask, new Scalar(0), background, Core.CMP_EQ);
        ridges.setTo(new Scalar(0), background);

        double scale = TEMPLATE_MAX_SIZE / (double) Math.max(ridges.cols(), ridges.rows());
        if (scale < 1.0) {
            Imgproc.resize(ridges, ridges, new Size(), scale, scale, Imgproc.INTER_AREA);
        }
        Mat quantized = new Mat();
        ridges.convertTo(quantized, CvType.CV_8S);
        byte[] pixels = new byte[(int) quantized.total()];
        quantized.get(0, 0, pixels);

        ByteBuffer data = ByteBuffer.allocate(4 + pixels.length);
        data.putShort((short) quantized.cols());
        data.putShort((short) quantized.rows());
        data.put(pixels);

        NfiqMetrics quality = computeNfiq(gray);
        return new FingerprintTemplate(data.array(), (short) Math.round(100 * quality.getMlpScore()));
    }

    /**
     * Makes a template from a processed (not yet enhanced) image.
     */
    public static FingerprintTemplate generateFingerprintTemplate(Mat processed) {
        Mat enhanced = new Mat();
        Mat energyMask = new Mat();
        enhanceFingerprint(processed, enhanced, energyMask);
        return generateFingerprintTemplate(enhanced, energyMask);
    }

    /**
     * Compares two templates.
     *
     * @return 0..100; the same finger scores 34 or more.
     */
    public static float verify(FingerprintTemplate first, FingerprintTemplate second) {
        Mat a = decodeTemplate(first);
        Mat b = decodeTemplate(second);
        double best = Math.max(correlate(a, b), correlate(b, a));
        best = Math.max(0.0, best);
        return (float) (100.0 * best * best);
    }

    /**
     * WSQ stand-in: no WSQ encoder is served here, so the image is returned PNG-encoded (lossless).
     */
    public static byte[] matToWsq(Mat image) {
        MatOfByte encoded = new MatOfByte();
        Imgcodecs.imencode(".png", toGray(image), encoded);
        return encoded.toArray();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static Mat toGray(Mat image) {
        Mat gray = new Mat();
        if (image.channels() == 3) {
            Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY);
        } else if (image.channels() == 4) {
            Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGRA2GRAY);
        } else {
            image.copyTo(gray);
        }
        if (gray.depth() != CvType.CV_8U) {
            gray.convertTo(gray, CvType.CV_8U);
        }
        return gray;
    }

    /**
     * Foreground is where the local standard deviation over a block is at least half its mean over
     * the image, and at least MIN_RIDGE_STD.
     */
    private static Mat foregroundMask(Mat gray) {
        Mat image = new Mat();
        gray.convertTo(image, CvType.CV_32F);
        Size block = new Size(BLOCK_SIZE, BLOCK_SIZE);
        Mat mean = new Mat();
        Imgproc.blur(image, mean, block);
        Mat square = new Mat();
        Core.multiply(image, image, square);
        Imgproc.blur(square, square, block);
        Mat meanSquared = new Mat();
        Core.multiply(mean, mean, meanSquared);
        Mat variance = new Mat();
        Core.subtract(square, meanSquared, variance);
        Imgproc.threshold(variance, variance, 0, 0, Imgproc.THRESH_TOZERO);
        Mat localStd = new Mat();
        Core.sqrt(variance, localStd);

        double threshold = Math.max(MIN_RIDGE_STD, 0.5 * Core.mean(localStd).val[0]);
        Mat mask = new Mat();
        Imgproc.threshold(localStd, mask, threshold, 255, Imgproc.THRESH_BINARY);
        mask.convertTo(mask, CvType.CV_8U);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, block);
        Imgproc.morphologyEx(mask, mask, Imgproc.MORPH_CLOSE, kernel);
        Imgproc.morphologyEx(mask, mask, Imgproc.MORPH_OPEN, kernel);
        return mask;
    }

    /**
     * Smoothed gradient products, over a box of the given size or, when the size is empty, a
     * Gaussian of the given sigma, as {xx - yy, 2 xy, xx + yy}.
     */
    private static Mat[] structureTensor(Mat image, Size box, double sigma) {
        Mat gx = new Mat();
        Mat gy = new Mat();
        Imgproc.Sobel(image, gx, CvType.CV_32F, 1, 0, 3);
        Imgproc.Sobel(image, gy, CvType.CV_32F, 0, 1, 3);
        Mat[] tensor = {new Mat(), new Mat(), new Mat()};
        Core.multiply(gx, gx, tensor[0]);
        Core.multiply(gy, gy, tensor[1]);
        Core.multiply(gx, gy, tensor[2]);
        for (Mat product : tensor) {
            if (box.width > 0) {
                Imgproc.blur(product, product, box);
            } else {
                Imgproc.GaussianBlur(product, product, new Size(0, 0), sigma);
            }
        }
        Mat sum = new Mat();
        Core.add(tensor[0], tensor[1], sum);
        Core.subtract(tensor[0], tensor[1], tensor[0]);
        Core.multiply(tensor[2], new Scalar(2.0), tensor[2]);
        return new Mat[] {tensor[0], tensor[2], sum};
    }

    /**
     * The ridge period is the wavelength of the strongest ring of the foreground's spectrum
     * between MIN_RIDGE_PERIOD and MAX_RIDGE_PERIOD pixels.
     */
    private static double estimateRidgePeriod(Mat image, Mat foreground) {
        int width = Core.getOptimalDFTSize(image.cols());
        int height = Core.getOptimalDFTSize(image.rows());
        Mat padded = Mat.zeros(height, width, CvType.CV_32F);
        Mat masked = new Mat(image.size(), CvType.CV_32F, new Scalar(0));
        image.copyTo(masked, foreground);
        masked.copyTo(padded.submat(new Rect(0, 0, image.cols(), image.rows())));

        Mat spectrum = new Mat();
        Core.dft(padded, spectrum, Core.DFT_COMPLEX_OUTPUT, 0);
        List<Mat> planes = new ArrayList<Mat>();
        Core.split(spectrum, planes);
        Mat magnitude = new Mat();
        Core.magnitude(planes.get(0), planes.get(1), magnitude);
        float[] values = new float[width * height];
        magnitude.get(0, 0, values);

        int size = Math.max(width, height);
        double[] rings = new double[size];
        for (int v = 0; v < height; v++) {
            double fv = (v <= height / 2 ? v : v - height) / (double) height;
            for (int u = 0; u < width; u++) {
                double fu = (u <= width / 2 ? u : u - width) / (double) width;
                int ring = (int) Math.round(Math.sqrt(fu * fu + fv * fv) * size);
                if (ring > 0 && ring < size) {
                    double m = values[v * width + u];
                    rings[ring] += m * m;
                }
            }
        }
        // Ridge periods vary over a finger, so each ring's energy is taken with its neighbours
        // within 20 percent.
        int best = 0;
        double bestEnergy = 0;
        for (int ring = 1; ring < size; ring++) {
            double period = size / (double) ring;
            if (period < MIN_RIDGE_PERIOD || period > MAX_RIDGE_PERIOD) {
                continue;
            }
            double energy = 0;
            int first = (int) Math.floor(ring * 0.8);
            int last = Math.min(size - 1, (int) Math.ceil(ring * 1.2));
            for (int r = first; r <= last; r++) {
                energy += rings[r];
            }
            energy /= last - first + 1;
            if (energy > bestEnergy) {
                bestEnergy = energy;
                best = ring;
            }
        }
        return best == 0 ? DEFAULT_RIDGE_PERIOD : size / (double) best;
    }

    private static Mat decodeTemplate(FingerprintTemplate template) {
        ByteBuffer data = ByteBuffer.wrap(template.getData());
        int width = data.getShort();
        int height = data.getShort();
        byte[] pixels = new byte[width * height];
        data.get(pixels);
        Mat quantized = new Mat(height, width, CvType.CV_8S);
        quantized.put(0, 0, pixels);
        Mat ridges = new Mat();
        quantized.convertTo(ridges, CvType.CV_32F);
        return ridges;
    }

    /**
     * Best normalised correlation of the probe's middle part, turned by each of the tried angles,
     * anywhere over the gallery image.
     */
    private static double correlate(Mat probe, Mat gallery) {
        int cropWidth = Math.min((int) Math.round(probe.cols() * MATCH_CROP), gallery.cols());
        int cropHeight = Math.min((int) Math.round(probe.rows() * MATCH_CROP), gallery.rows());
        if (cropWidth < 8 || cropHeight < 8) {
            return 0.0;
        }
        Point centre = new Point(probe.cols() / 2.0, probe.rows() / 2.0);
        Rect crop = new Rect((probe.cols() - cropWidth) / 2, (probe.rows() - cropHeight) / 2,
                cropWidth, cropHeight);
        double best = 0.0;
        for (double angle = -MATCH_ANGLE_LIMIT; angle <= MATCH_ANGLE_LIMIT; angle += MATCH_ANGLE_STEP) {
            Mat turned = new Mat();
            Imgproc.warpAffine(probe, turned, Imgproc.getRotationMatrix2D(centre, angle, 1.0),
                    probe.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
            Mat part = turned.submat(crop).clone();
            if (Core.norm(part) < 1e-3) {
                continue;
            }
            Mat correlation = new Mat();
            Imgproc.matchTemplate(gallery, part, correlation, Imgproc.TM_CCORR_NORMED);
            best = Math.max(best, Core.minMaxLoc(correlation).maxVal);
        }
        return best;
    }
}
