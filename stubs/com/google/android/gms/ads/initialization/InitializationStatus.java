// Stand-in for Google Mobile Ads' InitializationStatus: the real SDK works only through Google Play
// services on a device; here a status with nothing in it, handed to the completion listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
