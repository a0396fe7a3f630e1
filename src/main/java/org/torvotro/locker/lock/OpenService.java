/*
 * Has no screen of its own: it launches the accessibility settings and finishes at once, so
 * leaving settings goes back to whatever started it.
 */
package org.torvotro.locker.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system accessibility settings, where the user turns on WindowChangeDetectingService,
 * and finishes.
 */
public class OpenService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        finish();
    }
}
