// Stand-in for the Google Mobile Ads SDK (not served by any registry here): same names, no network;
// every ad load fails with a no-fill LoadAdError posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked (dp) and 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK picks the height from the device instead.
        return new AdSize(width, 50);
    }
}
