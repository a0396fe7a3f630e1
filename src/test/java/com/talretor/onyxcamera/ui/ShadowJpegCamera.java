/*
 * Both fields are static, so every shadowed Camera shares one picture count and one JPEG, which a
 * test sets before capturing.
 */
package com.talretor.onyxcamera.ui;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera shadow covers only the three-argument takePicture; OnyxPreview calls the
 * four-argument one. This counts each picture, fires the shutter and hands over the JPEG the test
 * set, if any.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    static byte[] jpeg;
    static int pictures;

    /**
     * Injected by Robolectric with the real Camera behind this shadow, and passed back as the
     * callback's camera argument.
     */
    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
        pictures++;
        if (shutter != null) shutter.onShutter();
        // The raw and postview callbacks are never called.
        if (jpeg != null && jpegCallback != null) jpegCallback.onPictureTaken(jpeg, camera);
    }
}
