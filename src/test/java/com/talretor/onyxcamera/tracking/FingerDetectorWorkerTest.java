/*
 * Runs FingerDetectorWorker on its own thread over two synthetic 640x480 NV21 frames and collects
 * what it reports through FingerDetectorHandler on the main looper. For the finger frame it must
 * report the tip in view coordinates with enough focus; for the blank frame, a location x of -1.
 * The worker is quit in finally so its thread stops even when a wait fails.
 */
package com.talretor.onyxcamera.tracking;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerDetectorWorkerTest {
    private static final int W = 640, H = 480;

    private final List<Fingertip> tips = new ArrayList<>();

    @Test
    public void findsTheFingertipInViewCoordinatesAndNoneOnABlankFrame() throws Exception {
        // Takes the preview size from the default shadow camera and checks its width, so the
        // frames below match it.
        Camera.Size previewSize = Camera.open().getParameters().getPreviewSize();
        assertEquals(W, previewSize.width);
        Matrix previewToView = new Matrix();
        previewToView.setScale(0.5f, 0.5f);
        FingerDetectorHandler handler = new FingerDetectorHandler();
        handler.addFingerDetectedCallback(tips::add);
        FingerDetectorWorker worker = new FingerDetectorWorker(previewSize, previewToView);
        worker.setOutputHandler(handler);
        // The region (150, 60)-(300, 180) contains (225, 120), where the tip lands after halving.
        worker.setActiveRegion(new RectF(150, 60, 300, 180));
        new Thread(worker).start();
        try {
            worker.executeFingerDetector(frame(true));
            await(1);
            worker.executeFingerDetector(frame(false));
            await(2);
        } finally {
            worker.quit();
        }

        // The tip at (450, 240) of the preview, halved into the view.
        Point tip = tips.get(0).getLocation();
        assertEquals(225, tip.x, 6);
        assertEquals(120, tip.y, 6);
        assertTrue(tips.get(0).getFocusMeasure() >= 0.15);
        assertEquals(-1, tips.get(1).getLocation().x, 0);
    }

    private void await(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time because the
        // handler delivers there.
        for (int i = 0; i < 500 && tips.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, tips.size());
    }

    /**
     * An NV21 frame, gray, and if asked a bright finger with ridges on a dark field: it enters
     * from the left edge, 140 pixels wide, its rounded tip at (450, 240).
     */
    private static byte[] frame(boolean finger) {
        // NV21 is W*H luma bytes followed by W*H/2 interleaved chroma bytes: 640*480*3/2 = 460800.
        // Filling with 128 makes a flat gray.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; finger && y < H; y++) {
            for (int x = 0; x < W; x++) {
                // A band 141 rows high from the left edge to x = 380, plus a disc of radius 70
                // centred at (380, 240), so the rightmost point is (450, 240).
                boolean inside = Math.abs(y - 240) <= 70 && x <= 380 || Math.hypot(x - 380, y - 240) <= 70;
                // Inside, brightness swings from 130 to 210 with an 8-pixel period along x to form
                // ridges; outside it is 20. Only luma is written.
                nv21[y * W + x] = (byte) (inside ? 170 + 40 * Math.sin(x * Math.PI / 4) : 20);
            }
        }
        return nv21;
    }
}
