// Stand-in for the ad network's NativeAd (an ad service, not rebuilt): an ad that never fills.
package com.facebook.ads;

public class NativeAd {
    public boolean isAdLoaded() {
        return false;
    }
}
