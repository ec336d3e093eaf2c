/*
 * Fills an ad panel with a randomly chosen entry from SplashActivity.appDataList and builds public
 * Pictures folder paths. Both ad methods read that shared list, load the entry's icon with Glide,
 * set its title and make the install row open the entry's link; they differ only in whether views
 * are looked up in an activity or in a dialog.
 */
package image.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.activity.SplashActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.Random;

public class DialogHelper {


    /**
     * Ad unit identifiers kept as public mutable statics; nothing in this class reads them.
     */
    public static String appOpenAdUnitId = "ca-app-pub-0000000000000000/0000000001";
    public static String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000002";
    public static String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000003";
    public static String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000004";


    /**
     * Requires a non-empty appDataList, since Random.nextInt throws IllegalArgumentException for
     * zero, and a current layout holding all three view ids.
     */
    public static void showNativeAd(Activity mActivity) {

        Random random = new Random();
        // The index is final so the click listener opens the same entry whose icon and title are
        // shown.
        final int index = random.nextInt(SplashActivity.appDataList.size());
        System.out.println("DP>>>> random number  " + index);
        ImageView iconView = mActivity.findViewById(R.id.iv_diaADIcon);
        // Glide shows the launcher icon until the remote image loads.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).load(SplashActivity.appDataList.get(index).getImageUrl()).placeholder(R.mipmap.ic_launcher);
        requestBuilder.into(
                iconView);

        TextView adtitle = mActivity.findViewById(R.id.txt_diaADTitle);
        adtitle.setText(SplashActivity.appDataList.get(index).getTitle());

        LinearLayout admain = mActivity.findViewById(R.id.ll_diaADInstall);
        admain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any failure parsing the link or starting the activity, such as no app handling
                // the Uri, is only printed.
                try {
                    Uri uri = Uri.parse(SplashActivity.appDataList.get(index).getLink());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same as showNativeAd, but views come from the dialog's content while Glide and the link
     * intent use the activity.
     */
    public static void showDialogAd(Dialog dialog, final Activity mActivity) {

        Random random = new Random();
        final int index = random.nextInt(SplashActivity.appDataList.size());
        System.out.println("DP>>>> random number  " + index);
        ImageView iconView = dialog.findViewById(R.id.iv_diaADIcon);
        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).load(SplashActivity.appDataList.get(index).getImageUrl()).placeholder(R.mipmap.ic_launcher);
        requestBuilder.into(
                iconView);

        TextView adtitle = dialog.findViewById(R.id.txt_diaADTitle);
        adtitle.setText(SplashActivity.appDataList.get(index).getTitle());

        LinearLayout admain = dialog.findViewById(R.id.ll_diaADInstall);
        admain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(SplashActivity.appDataList.get(index).getLink());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Only builds the path Pictures/APP_NAME on shared external storage; the directory is not
     * created.
     */
    public static File getPicturesDir(String APP_NAME) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + APP_NAME + "/");
    }

    /**
     * Like getPicturesDir with saveDirectory appended one level deeper.
     */
    public static File getPicturesSubDir(String APP_NAME, String saveDirectory) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + APP_NAME + "/" + saveDirectory + "/");
    }
}
