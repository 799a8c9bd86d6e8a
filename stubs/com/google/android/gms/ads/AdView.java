// Stand-in for the Mobile Ads AdView: an empty View that layouts can hold; loading an ad does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad: there are none, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
