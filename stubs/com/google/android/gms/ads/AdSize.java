// Stand-in for Google Mobile Ads' AdSize: the real SDK works only through Google Play services on a
// device; here only the BANNER constant the app passes to AdView.setAdSize.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
