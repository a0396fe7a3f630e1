// Stand-in for the Onyx core library's Finger (the maker's native code can't be had).
package com.talretor.onyx;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * A finger found by core.findFinger in a preview frame: its silhouette and the point of its tip,
 * in the coordinates of that frame. A Finger made with the no-argument constructor holds no
 * finger, and its tip is (-1, -1).
 */
public class Finger {

    private final Point tip;
    /** 8-bit silhouette, 255 on the finger, as large as the frame; null when no finger was found. */
    private final Mat mask;

    public Finger() {
        this(new Point(-1.0, -1.0), null);
    }

    Finger(Point tip, Mat mask) {
        this.tip = tip;
        this.mask = mask;
    }

    /**
     * @return A copy of the tip location; (-1, -1) when no finger was found.
     */
    public Point tip() {
        return tip.clone();
    }

    Mat getMask() {
        return mask;
    }

    /**
     * Measures how the finger fills a region of the frame.
     *
     * @param region A region in frame coordinates, such as the reticle's active region.
     * @return The share of the region's rows that the finger reaches and the share of its area
     *         that the finger covers. Both are 0 without a finger or for an empty region.
     */
    public FillProperties getFillProperties(Rect region) {
        if (mask == null || region.width <= 0 || region.height <= 0) {
            return new FillProperties();
        }
        int left = Math.max(region.x, 0);
        int top = Math.max(region.y, 0);
        int right = Math.min(region.x + region.width, mask.cols());
        int bottom = Math.min(region.y + region.height, mask.rows());
        if (right <= left || bottom <= top) {
            return new FillProperties();
        }
        Mat inside = mask.submat(top, bottom, left, right);
        Mat rowMax = new Mat();
        Core.reduce(inside, rowMax, 1, Core.REDUCE_MAX);
        double heightRatio = Core.countNonZero(rowMax) / (double) region.height;
        double overlapRatio = Core.countNonZero(inside) / (double) region.area();
        return new FillProperties(heightRatio, overlapRatio);
    }
}
