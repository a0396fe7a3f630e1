/*
 * Shows the app-lock list by loading its layout and placing an AppsFragment2 in the layout's
 * fragment container.
 */
package org.torvotro.locker.ui;

import android.app.Activity;
import android.os.Bundle;

import com.applock.R;

/**
 * The lock-apps screen, started from the main screen. It hosts AppsFragment2, which lists the
 * installed apps and sets each one's lock.
 */
public class MainActivity extends Activity {

    /**
     * Reassigned on every onCreate, so it holds the most recently created instance. OpenActivity
     * finishes it.
     */
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appl_activity_main);
        fa = this;
        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, and replacing it would throw away the restored one and its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.appl_fragment_container, new AppsFragment2())
                    .commit();
        }
    }
}
