package org.eazegraph.showcase.fragments;

import android.support.v4.app.Fragment;

/**
 * A fragment that shows one chart; HomeActivity holds the one it shows as this type.
 */
public abstract class ChartFragment extends Fragment {
}
