// Stand-in for Mobile Ads' MobileAds: there are no ads, so initialising only reports it finished.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /** Initialises; the listener is told at once that it finished. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // This runs before initialize returns; the library calls back later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
