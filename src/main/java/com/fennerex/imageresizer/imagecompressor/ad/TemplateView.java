/*
 * Inflates template_view into itself and keeps its headline, body, action and icon views.
 * setStyles sends each ThemeStyle group through applyText, which changes only the attributes the
 * style sets. setNativeAd writes the ad's headline, body and call-to-action text into the same
 * views.
 */
package com.fennerex.imageresizer.imagecompressor.ad;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.style.ThemeStyle;

/**
 * Home screen slot for a native ad: headline, body, call-to-action button and icon, styled by a
 * ThemeStyle (title = headline, subtitle = body, button = call to action). Unset style values
 * (null, 0) leave the layout's own look.
 */
public class TemplateView extends FrameLayout {
    public TextView headlineView;
    public TextView bodyView;
    public Button actionButton;
    public ImageView iconView;

    /**
     * Each constructor ends in init, so the child views exist whether the view is built in code or
     * inflated from XML.
     */
    public TemplateView(Context context) {
        super(context);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true makes the layout's views children of this FrameLayout, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.template_view, this, true);
        headlineView = findViewById(R.id.tv_adHeadline);
        bodyView = findViewById(R.id.tv_adBody);
        actionButton = findViewById(R.id.btn_adAction);
        iconView = findViewById(R.id.iv_adIcon);
    }

    public void setStyles(ThemeStyle styles) {
        if (styles.getBackground() != null) {
            setBackground(styles.getBackground());
        }
        applyText(headlineView, styles.getTitleBackground(), styles.getTitleSize(), styles.getTitleColor(), styles.getTitleTypeface());
        applyText(bodyView, styles.getSubtitleBackground(), styles.getSubtitleSize(), styles.getSubtitleColor(), styles.getSubtitleTypeface());
        applyText(actionButton, styles.getButtonBackground(), styles.getButtonSize(), styles.getButtonColor(), styles.getButtonTypeface());
    }

    /**
     * A Button is a TextView, so one helper serves all three text views.
     */
    private static void applyText(TextView view, Drawable background, float size, int color, Typeface typeface) {
        if (background != null) {
            view.setBackground(background);
        }
        // The size is read as sp, so 16 gives 16sp. A size of 0 or below keeps the layout's size.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        // 0 stands for unset, so a color whose int value is 0 is never applied.
        if (color != 0) {
            view.setTextColor(color);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Only the three texts are set here. The icon and any styles are left as they are.
     */
    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        actionButton.setText(nativeAd.getCallToAction());
    }
}
