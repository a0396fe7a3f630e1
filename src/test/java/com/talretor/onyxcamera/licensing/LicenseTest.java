/*
 * Checks how License gates fingerprint captures once the app's bundled key has been refused by
 * validate(). capture() runs a FingerprintCaptureTask on the calling thread, drains the main
 * looper so callbacks land, and returns the first outcome recorded by the template or error
 * callback. Each test starts from a fresh License instance.
 */
package com.talretor.onyxcamera.licensing;

import android.app.Application;

import com.applock.R;
import com.talretor.onyxcamera.ui.CaptureConfiguration;
import com.talretor.onyxcamera.ui.FingerprintCaptureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> outcomes = new ArrayList<>();
    private License license;

    @Before
    public void validateTheAppsKey() {
        ReflectionHelpers.setStaticField(License.class, "instance", null);
        license = License.getInstance(app);
        // The bundled key must be refused; both tests start from that state.
        assertThrows(LicenseException.class, () -> license.validate(app.getString(R.string.onyx_license)));
    }

    /** Runs a capture of the picture and returns its outcome. */
    private String capture(byte[] picture) {
        CaptureConfiguration config = new CaptureConfiguration();
        config.setFingerprintTemplateCallback(template -> outcomes.add("template"));
        FingerprintCaptureTask task = new FingerprintCaptureTask(app);
        task.setCaptureConfiguration(config);
        task.setErrorCallback((error, message, e) -> outcomes.add(error + ": " + message));
        // Runnable::run as executor runs the background work on this thread, and idle() then
        // delivers whatever it posted to the main looper.
        task.executeOnExecutor(Runnable::run, picture);
        shadowOf(getMainLooper()).idle();
        return outcomes.get(0);
    }

    @Test
    public void theMalformedAppKeyEndsACaptureInLicensingFailure() {
        // An undecodable picture: image work would end in FINGERPRINT_CAPTURE_FAILURE.
        assertEquals("LICENSING_FAILURE: This license key is malformed. Did you call validate?",
                capture(new byte[0]));
        // A capture refused for the malformed key still counts one use.
        assertEquals(1, license.getUsageCount());
    }

    @Test
    public void anInvalidStatusStoredStopsACaptureBeforeAnyImageWork() {
        // No status reply comes: the first look requests one, the next within 30 s marks the key invalid.
        assertEquals(License.LicenseStatus.DEFAULT, license.getCachedLicenseStatus());
        assertEquals(License.LicenseStatus.DEFAULT, license.getCachedLicenseStatus());
        assertEquals(License.LicenseStatus.INVALID, license.getCachedLicenseStatus());

        assertEquals("LICENSING_FAILURE: License is not valid.", capture(new byte[0]));
        // An INVALID stored status refuses before any use is counted, unlike the malformed-key
        // case.
        assertEquals("no use counted", 0, license.getUsageCount());
    }
}
