package com.fennerex.imageresizer.imagecompressor.ad;

import android.app.Activity;

import com.fennerex.imageresizer.imagecompressor.activity.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import image.util.DialogHelper;

/**
 * App-open ad: when the configured ad network is "google", loads one with the app-open id from
 * the config and shows it over the given activity as soon as it has loaded.
 */
public class ADOpenManager {
    public final Activity activity;
    public AppOpenAd appOpenAd;

    public ADOpenManager(Activity activity) {
        this.activity = activity;
        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
            // Loading is asynchronous, so the callback can arrive after the activity has started
            // to close.
            AppOpenAd.load(activity, DialogHelper.appOpenAdUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    // The ad is not shown over an activity that is finishing. It is still kept in
                    // appOpenAd.
                    if (!ADOpenManager.this.activity.isFinishing()) {
                        ad.show(ADOpenManager.this.activity);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad and shows nothing.
                    appOpenAd = null;
                }
            });
        }
    }
}
