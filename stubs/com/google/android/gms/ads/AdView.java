// Stand-in for Google Mobile Ads' AdView: an empty view, as no ad service is there to fill it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
