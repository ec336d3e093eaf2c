// Stand-in for the Google Mobile Ads SDK (not served by any registry here): same names, no network;
// every ad load fails with a no-fill LoadAdError posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** Nothing to set up: the stand-in loads nothing. */
    public static void initialize(Context context) {
    }
}
