/*
 * Feeds hand-built HTTP 200 replies to LicenseContentProvider's query response handler and checks
 * the status License caches after each one, plus the threshold taken from the reply's cycle
 * interval. The bundled key is first refused by validate().
 */
package com.talretor.onyxcamera.licensing.provider;

import android.app.Application;
import android.net.Uri;

import com.applock.R;
import com.talretor.onyxcamera.licensing.License;
import com.talretor.onyxcamera.licensing.LicenseException;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class LicenseHandlerTest {

    @Test
    public void storesTheStatusOfEachReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(License.class, "instance", null);
        License license = License.getInstance(app);
        assertThrows(LicenseException.class, () -> license.validate(app.getString(R.string.onyx_license)));
        LicenseContentProvider provider = new LicenseContentProvider(app);

        // Each pair is the reply's status word and the expected enum name: "Expired" gives
        // EXPIRED, so case is ignored, and "suspended" gives INVALID.
        String[][] replies = {{"valid", "VALID"}, {"Expired", "EXPIRED"}, {"invalid", "INVALID"},
                {"suspended", "INVALID"}};
        for (String[] reply : replies) {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity("{\"request_status\":\"200\",\"data\":{\"license_status\":\""
                    + reply[0] + "\",\"cycle\":{\"interval\":7}}}"));
            provider.newResponseHandler("query").handleResponse(response, Uri.parse("https://licensing.example/"));
            // The reply word is the assertion message, so a failure names the pair.
            assertEquals(reply[0], reply[1], license.getCachedLicenseStatus().name());
        }
        // Every reply has interval 7, so the threshold ends at 7.
        assertEquals(7, license.getThreshold());
    }
}
