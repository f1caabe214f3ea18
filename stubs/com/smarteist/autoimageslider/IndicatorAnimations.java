// Stand-in for autoimageslider 1.3.x's IndicatorAnimations: the library is not served here; only the
// constant the app passes (the stand-in SliderView does not animate its indicator).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    SCALE_DOWN
}
