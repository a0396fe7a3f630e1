package org.eazegraph.showcase.fragments;

import android.app.Activity;

/**
 * Base Activity of the chart screens.
 */
public abstract class DemoBase extends Activity {
}
