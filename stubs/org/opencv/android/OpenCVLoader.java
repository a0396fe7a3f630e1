// Stand-in for OpenCV for Android's OpenCVLoader: loads the desktop natives of org.openpnp:opencv.
package org.opencv.android;

/**
 * Loads the OpenCV natives. On this host they come from the openpnp jar, which unpacks and loads
 * the library built for the running platform.
 */
public class OpenCVLoader {

    /**
     * Loads the natives once per class loader.
     *
     * @return true when the library is loaded, false when it could not be.
     */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
