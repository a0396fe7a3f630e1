package com.talretor.onyxcamera.autocapture;

import android.graphics.RectF;

import com.talretor.onyxcamera.tracking.Fingertip;

import org.opencv.core.Point;

/**
 * Times how long the fingertip stays inside the reticle's active rectangle. Times are taken from
 * System.nanoTime and compared in milliseconds.
 */
public class StabilityDetector {

    private long startTime = 0;
    private long stabilityThreshold = 1000;

    /**
     * Provide the most up-to-date finger state to the detector.
     * @param fingerTip The up-to-date finger state from FingerDetector
     * @param reticleRect The current reticle active area
     */
    public synchronized void update(Fingertip fingerTip, RectF reticleRect) {

        if (isFingertipCentered(fingerTip, reticleRect)) {
            // A startTime of 0 means timing has not begun. Only the first centred frame sets it,
            // and later centred frames keep it.
            if (startTime == 0) {
                startTime = System.nanoTime();
            }
        }
        else {
            // Any frame outside the rectangle restarts the clock, so stability needs one unbroken
            // run of centred frames.
            startTime = System.nanoTime();
        }
    }


    private boolean isFingertipCentered(Fingertip fingerTip, RectF reticleRect) {

        Point tip = fingerTip.getLocation();
        // Every edge is inclusive, so a tip exactly on the border counts as centred.
        return tip.x >= reticleRect.left && tip.x <= reticleRect.right &&
                tip.y >= reticleRect.top && tip.y <= reticleRect.bottom;
    }

    /**
     * Set the amount of time the finger should be held steady in the reticle before the stability detector determines that it is stable.
     * @param timeInMs Time in milliseconds.
     */
    public synchronized void setStabilityThreshold(long timeInMs) {
        stabilityThreshold = timeInMs;
    }

    /**
     * @return The currently configured stability threshold time in milliseconds.
     */
    public synchronized long getStabilityThreshold() {
        return stabilityThreshold;
    }

    /**
     *
     * @return True if the dwell time has been reached, otherwise false.
     */
    public synchronized boolean isStable() {

        return (getElapsedTime() >= stabilityThreshold);
    }


    private long getElapsedTime() {
        // Converts nanoseconds to milliseconds. For example, 1,500,000,000 ns is 1500 ms, which
        // meets the default threshold of 1000.
        return (System.nanoTime() - startTime) / 1000000;
    }

    /**
     * Reset the stability detector state.
     */
    public synchronized void reset() { startTime = System.nanoTime(); }
}
