// Stand-in for autoimageslider 1.3.x's SliderAnimations: the library is not served here; only the
// constant the app passes (the stand-in SliderView switches pages without a transition).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    ZOOMOUTTRANSFORMATION
}
