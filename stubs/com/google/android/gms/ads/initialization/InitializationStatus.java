// Stand-in for Mobile Ads' initialisation status: it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
