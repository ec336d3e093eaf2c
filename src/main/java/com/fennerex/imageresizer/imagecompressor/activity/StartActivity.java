/*
 * Serves as the app's home screen: each feature button asks for the storage and internet
 * permissions and then opens its screen. After a grant, the shared interstitial in SplashActivity
 * is shown first if one is loaded, and the screen opens only after it is dismissed or fails to
 * show. The gallery, convert and scaler buttons open ImagePickerActivity with different "max" and
 * "imgScaler" extras, and the created button opens CreationImgActivity. When the network name is
 * google, a native ad is requested and, once loaded, replaces the main image block. It also writes
 * default preferences on first run, and back leads to ExitActivity.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.ad.ADOpenManager;
import com.fennerex.imageresizer.imagecompressor.ad.TemplateView;

import app.ids.font.FontUtils;
import app.style.ThemeStyle;
import image.util.DialogHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads SplashActivity's static ad state but never replaces it, apart from clearing and reloading
 * the interstitial around each show.
 */
public class StartActivity extends AppCompatActivity {
    public TextView titleText;
    public SharedPreferences prefs;
    /**
     * Shared editor used only to write missing defaults; commit() writes synchronously before
     * onCreate() returns.
     */
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout mainImageLayout;
    /**
     * Exactly one of mainImageLayout and templateAdLayout is made visible at a time, by onCreate()
     * or by the native ad callbacks.
     */
    public FrameLayout templateAdLayout;

    /**
     * The same array is checked by all four feature buttons; any denial blocks the action.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    public ColorDrawable backgroundDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        initViews();
        new ADOpenManager(StartActivity.this);
        // Must follow initViews(), since both branches and the ad callbacks use the layouts it
        // binds; without the google network the main block shows at once and no native ad is
        // requested.
        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
            loadNativeAd();
        }else {
            mainImageLayout.setVisibility(View.VISIBLE);
            templateAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FontUtils.applyFonts();
    }

    /**
     * Binds views, wires every button and seeds preferences; called once from onCreate().
     */
    private void initViews() {
        titleText = findViewById(R.id.txt_splashText);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), "font1.otf"));
        mainImageLayout = findViewById(R.id.ll_mainImgLayout);
        templateAdLayout = findViewById(R.id.frm_templateADLayout);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // Opens the picker allowing up to 10 images, with imgScaler false.
        findViewById(R.id.img_Gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDenied() runs when any permission is denied and onGranted() when all are
                // granted; nothing opens after a denial.
                Permissions.check(StartActivity.this, permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> list) {
                        Toast.makeText(context, "Allow Permission First!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        // The interstitial is shared through SplashActivity's static field; after
                        // it is dismissed, onAdDismissedFullScreenContent() reloads it so the next
                        // button press has one ready.
                        if (SplashActivity.interstitialAd != null) {
                            // The callback is set before show(), and a failure to show navigates
                            // as a dismissal does.
                            SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // After dismissal the shared field is already null, so a fresh
                                    // load is started before moving on; until it completes,
                                    // presses skip the ad.
                                    super.onAdDismissedFullScreenContent();
                                    SplashActivity.loadInterstitialAd(StartActivity.this);
                                    Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                                    // These extras are repeated in the else branch, so both paths
                                    // open the picker the same way.
                                    intent.putExtra("max", 10);
                                    intent.putExtra("imgScaler", false);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing here makes a quick second press go straight to the
                                    // screen instead of reusing the shown ad.
                                    SplashActivity.interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            SplashActivity.interstitialAd.show(StartActivity.this);
                        } else {
                            Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                            intent.putExtra("max", 10);
                            intent.putExtra("imgScaler", false);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        // Same ad and permission flow as the gallery button, but the target is CreationImgActivity
        // with no extras.
        findViewById(R.id.img_created).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.check(StartActivity.this, permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> list) {
                        Toast.makeText(context, "Allow Permission First!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        if (SplashActivity.interstitialAd != null) {
                            SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    SplashActivity.loadInterstitialAd(StartActivity.this);
                                    startActivity(new Intent(StartActivity.this, CreationImgActivity.class));
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    SplashActivity.interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            SplashActivity.interstitialAd.show(StartActivity.this);
                        } else {
                            startActivity(new Intent(StartActivity.this, CreationImgActivity.class));
                        }
                    }
                });
            }
        });
        // Same flow as the gallery button, except the picker allows only 1 image.
        findViewById(R.id.img_Convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.check(StartActivity.this, permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> list) {
                        Toast.makeText(context, "Allow Permission First!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        if (SplashActivity.interstitialAd != null) {
                            SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    SplashActivity.loadInterstitialAd(StartActivity.this);
                                    Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                                    intent.putExtra("max", 1);
                                    intent.putExtra("imgScaler", false);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    SplashActivity.interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            SplashActivity.interstitialAd.show(StartActivity.this);
                        } else {
                            Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                            intent.putExtra("max", 1);
                            intent.putExtra("imgScaler", false);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        // Same flow again, with a 1-image limit and imgScaler true; of the four buttons, only this
        // one sets it true.
        findViewById(R.id.ll_imgScaler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.check(StartActivity.this, permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> list) {
                        Toast.makeText(context, "Allow Permission First!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        if (SplashActivity.interstitialAd != null) {
                            SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    SplashActivity.loadInterstitialAd(StartActivity.this);
                                    Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                                    intent.putExtra("max", 1);
                                    intent.putExtra("imgScaler", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    SplashActivity.interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }
                            });
                            SplashActivity.interstitialAd.show(StartActivity.this);
                        } else {
                            Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                            intent.putExtra("max", 1);
                            intent.putExtra("imgScaler", true);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        findViewById(R.id.ll_shareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store link built from the application id, so it follows the package name.
                String shareLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareMsg = "" + getString(R.string.app_name);
                shareMsg += "\nDownload at : " + shareLink;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                // Needed only when starting from a non-activity context; here it also places the
                // chooser target in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        findViewById(R.id.ll_rateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityNotFoundException is thrown when no installed app can open the link, and
                // the toast reports it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The default is written only when the key is absent, so a value saved later is never
        // overwritten.
        if (prefs.getString("imageType", null) == null) {
            prefsEditor.putString("imageType", "orignail");
            prefsEditor.commit();
        }
        if (prefs.getString("folderPath", null) == null) {
            // The path is stored only if the directory already exists or mkdirs() creates it; on
            // failure the key stays unset and the attempt repeats on the next onCreate().
            File file = DialogHelper.getPicturesDir(getString(R.string.app_name));
            if (file.exists() || file.mkdirs()) {
                prefsEditor.putString("folderPath", file.getPath().toString());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Uses DialogHelper.nativeAdUnitId as set by the config reply; the callbacks run later and
     * swap the layouts according to the result.
     */
    public final void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(StartActivity.this, DialogHelper.nativeAdUnitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // The layouts are swapped before the destroyed check, so the swap also runs when
                // the activity is already gone.
                mainImageLayout.setVisibility(View.GONE);
                templateAdLayout.setVisibility(View.VISIBLE);
                if (isDestroyed()) {
                    // The ad is released instead of bound when the activity has been destroyed
                    // during loading.
                    unifiedNativeAd.destroy();
                    return;
                }

                ThemeStyle.Builder styles = new ThemeStyle.Builder();
                // The template background comes from backgroundDrawable, whatever value it holds
                // when the ad arrives.
                styles.setBackground(getBackgroundDrawable(StartActivity.this));
                final ThemeStyle ThemeStyle = styles.build();

                TemplateView template = findViewById(R.id.my_template);
                template.setStyles(ThemeStyle);
                template.setNativeAd(unifiedNativeAd);
                template.setVisibility(View.VISIBLE);
                // Hides the txt_ad view once the ad is bound.
                findViewById(R.id.txt_ad).setVisibility(View.GONE);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the main block comes back and the ad frame is hidden.
                mainImageLayout.setVisibility(View.VISIBLE);
                templateAdLayout.setVisibility(View.GONE);
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static ColorDrawable getBackgroundDrawable(StartActivity startActivity) {
        return startActivity.backgroundDrawable;
    }

    @Override
    public void onBackPressed() {
        // Opens ExitActivity and finishes this one, so it is removed from the back stack.
        startActivity(new Intent(StartActivity.this, ExitActivity.class));
        StartActivity.this.finish();
    }
}
