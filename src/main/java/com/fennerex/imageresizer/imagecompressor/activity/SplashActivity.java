/*
 * Runs the launch screen: it animates the logo, posts this app's package name to a config endpoint
 * and reads the reply into shared static state. That state is the ad network name, the ad unit ids
 * in DialogHelper and the appDataList entries, and StartActivity reads it later. Only a reply that
 * parses and has "data" leads on. It loads an interstitial, waits 2.5 s, shows the ad if it is
 * ready and then opens StartActivity with the list. A network or parse failure shows a dialog
 * whose retry sends the request again.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ids.model.AppData;
import image.util.DialogHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Both stay null until scheduleNavigation() runs, which is why onBackPressed() checks handler
     * first; each scheduleNavigation() call replaces them.
     */
    public Handler handler;
    public Runnable splashRunnable;
    public ImageView splashImage;
    public TextView splashText;
    /**
     * Static, so the list outlives this activity; each config response with "data" replaces its
     * entries.
     */
    public static ArrayList<AppData> appDataList = new ArrayList<>();
    public String apiUrl = "https://backend.example/api/config.php";
    /**
     * Kept so onBackPressed() can cancel it; every fetchAppConfig() call, including a dialog
     * retry, overwrites it with the newest request.
     */
    public Request<String> stringRequest;

    /**
     * Non-null only between a successful load and the moment the ad is shown, since it is cleared
     * on a failed load and in onAdShowedFullScreenContent(); StartActivity uses the same field, so
     * an ad loaded here can be shown there.
     */
    public static InterstitialAd interstitialAd;
    public static String adNameGoogle = "google";
    /**
     * Starts as "none", so no interstitial is requested until a config reply sets it;
     * loadInterstitialAd() and StartActivity compare it exactly with adNameGoogle, while the reply
     * handler compares it ignoring case.
     */
    public static String adName = "none";

    /**
     * Loading is asynchronous: this returns at once, and the ad only becomes visible to callers
     * through the static field once onAdLoaded() fires. The unit id is read from DialogHelper at
     * call time, so the config reply must have set it first.
     */
    public static void loadInterstitialAd(Activity activity) {
        if (adName.equals(adNameGoogle)) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, DialogHelper.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        }
    }

    public static void showNoNetworkDialogFor(SplashActivity splashActivity) {
        splashActivity.showNoNetworkDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialises the ads SDK before any interstitial or native ad is requested here or in
        // StartActivity.
        MobileAds.initialize(this);

        splashImage = findViewById(R.id.iv_splashImg);
        Animation pump = AnimationUtils.loadAnimation(this, R.anim.pump_top);
        splashImage.startAnimation(pump);

        splashText = findViewById(R.id.txt_splashText);
        splashText.setTypeface(Typeface.createFromAsset(getAssets(), "font1.otf"));
        // Started last, after the views are set up; nothing leaves this screen until its reply
        // succeeds or a dialog button is used.
        fetchAppConfig();
    }

    @Override
    public void onBackPressed() {
        // Navigation is only scheduled once the config request has succeeded; a request still
        // under way is cancelled, so its answer schedules nothing.
        if (handler != null) {
            handler.removeCallbacks(splashRunnable);
        }
        if (stringRequest != null) {
            stringRequest.cancel();
        }
        super.onBackPressed();
    }

    /**
     * Each call builds a fresh RequestQueue and a POST request; the reply listeners run on the
     * main thread, so they can touch views and create the Handler directly.
     */
    public void fetchAppConfig() {
        // The body comes from getParams() below.
        stringRequest = new StringRequest(Request.Method.POST, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    // When the key is missing, adName keeps its earlier value, "none" on the first
                    // reply.
                    if (response.has("adname")) {
                        adName = response.getString("adname");
                    }

                    // Ad unit ids are only replaced for the google network; any other name leaves
                    // DialogHelper's ids as they were.
                    if (adName.equalsIgnoreCase(adNameGoogle)) {
                        if (response.has("appopen")) {
                            DialogHelper.appOpenAdUnitId = response.getString("appopen");
                        }
                        if (response.has("banner")) {
                            DialogHelper.bannerAdUnitId = response.getString("banner");
                        }
                        if (response.has("native")) {
                            DialogHelper.nativeAdUnitId = response.getString("native");
                        }
                        if (response.has("interstitial")) {
                            DialogHelper.interstitialAdUnitId = response.getString("interstitial");
                        }
                    }

                    // A reply without "data" neither schedules navigation nor shows the dialog, so
                    // the splash stays on screen.
                    if (response.has("data")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        // Cleared first so a retried request does not append a second copy of the
                        // entries; an empty array still navigates, with an empty list.
                        appDataList.clear();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject eachOne = dataArray.getJSONObject(i);
                            // getString throws if an item lacks a key; the catch then shows the
                            // no-network dialog, whose retry asks again.
                            String id = eachOne.getString("id");
                            String name = eachOne.getString("apiname");
                            String imageApi = eachOne.getString("apiimg");
                            String linkApi = eachOne.getString("apilink");
                            AppData appData = new AppData();
                            appData.setId(id);
                            appData.setApiName(name);
                            appData.setApiImg(imageApi);
                            appData.setApiLink(linkApi);
                            appDataList.add(appData);
                        }

                        scheduleNavigation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for a body that is not a JSON object, or for a wrong type or missing
                    // key inside it.
                    showNoNetworkDialogFor(SplashActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Runs once the request and its single retry have failed or timed out.
                showNoNetworkDialogFor(SplashActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("package", getPackageName());
                return params;
            }
        };

        // 90 s first timeout with one retry; Volley adds timeout × 1.0 before retrying, so the
        // second attempt waits up to 180 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Starts the interstitial load and arms navigation in the same step. The ad is only shown if
     * its load completes within the 2.5 s delay; otherwise StartActivity opens without it, and the
     * ad stays loaded in the static field for StartActivity to use.
     */
    public void scheduleNavigation() {
        loadInterstitialAd(this);

        handler = new Handler();
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    // Navigation continues from onAdDismissedFullScreenContent(), or from
                    // onAdFailedToShowFullScreenContent() when showing fails; the callback is set
                    // before show() so that a failure reported at once is not missed.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A fresh load is started before leaving so StartActivity may find an
                            // ad ready.
                            loadInterstitialAd(SplashActivity.this);
                            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                            Bundle bundle = new Bundle();
                            // The list goes into the extras as a parcelable list; StartActivity
                            // receives entries matching the static list at this moment.
                            bundle.putParcelableArrayList("appDataList", SplashActivity.appDataList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad appears so the same ad object is never
                            // shown twice.
                            interstitialAd = null;
                        }
                    });
                    interstitialAd.show(SplashActivity.this);
                } else {
                    Intent intent = new Intent(SplashActivity.this, StartActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("appDataList", SplashActivity.appDataList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // 2500 ms counted from the successful reply, not from launch.
        handler.postDelayed(splashRunnable, 2500); // Delay of 2.5 seconds
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose exit or
     * retry.
     */
    public final void showNoNetworkDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_no_network);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.card_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.card_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a new request; on success the normal navigation path resumes.
                fetchAppConfig();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
