// Stand-in for Google Mobile Ads' AdView: the real SDK works only through Google Play services on a
// device and Google's ad servers; here an empty view that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        // No ad is ever shown, so the size changes nothing.
    }

    public void setAdUnitId(String adUnitId) {
        // No ad server is asked, so the unit id is not kept.
    }

    public void loadAd(AdRequest adRequest) {
        // Nothing to load: the view stays empty.
    }
}
