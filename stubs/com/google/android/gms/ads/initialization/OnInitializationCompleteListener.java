// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: the real SDK works only through
// Google Play services on a device; here the callback MobileAds.initialize calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
