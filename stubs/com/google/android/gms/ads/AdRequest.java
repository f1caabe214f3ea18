// Stand-in for Google Mobile Ads' AdRequest: the real SDK works only through Google Play services on a
// device; here an empty request that AdView.loadAd accepts.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
