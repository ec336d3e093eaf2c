// Stand-in for the Google Mobile Ads SDK (not served by any registry here): same names, no network;
// every ad load fails with a no-fill LoadAdError posted on the main looper.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
