/*
 * Groups look settings for four text roles: title, subtitle, caption and button. Each role has a
 * background colour, text size, colour and typeface, and there is also an overall background, all
 * read through getters. Only the overall background can be set, through the Builder or
 * applyBackground. Every other field keeps its Java default of null or zero.
 */
package app.style;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class ThemeStyle {

    public ColorDrawable background;
    public ColorDrawable titleBackground;
    public float titleSize;
    public int titleColor;

    public Typeface titleTypeface;
    public ColorDrawable subtitleBackground;
    public float subtitleSize;
    public int subtitleColor;

    public Typeface subtitleTypeface;
    public ColorDrawable captionBackground;
    public float captionSize;
    public int captionColor;

    public Typeface captionTypeface;
    public ColorDrawable buttonBackground;
    public float buttonSize;
    public int buttonColor;

    public Typeface buttonTypeface;

    public static class Builder {
        /**
         * The builder creates its ThemeStyle up front, and build returns that same instance.
         * Calling setBackground after build therefore still changes a style that was already
         * returned.
         */
        public ThemeStyle style;

        public Builder() {
            style = new ThemeStyle();
        }

        public Builder setBackground(ColorDrawable background) {
            applyBackground(style, background);
            return this;
        }
        public ThemeStyle build() {
            return style;
        }
    }


    public ColorDrawable getTitleBackground() {
        return titleBackground;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ColorDrawable getBackground() {
        return background;
    }

    public ColorDrawable getSubtitleBackground() {
        return subtitleBackground;
    }

    public float getSubtitleSize() {
        return subtitleSize;
    }

    public Typeface getSubtitleTypeface() {
        return subtitleTypeface;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public ColorDrawable getCaptionBackground() {
        return captionBackground;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public Typeface getCaptionTypeface() {
        return captionTypeface;
    }

    public int getCaptionColor() {
        return captionColor;
    }

    public ColorDrawable getButtonBackground() {
        return buttonBackground;
    }

    public float getButtonSize() {
        return buttonSize;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * Assigns the background to the given style and returns the value just assigned. A null style
     * throws NullPointerException.
     */
    public static ColorDrawable applyBackground(ThemeStyle style, ColorDrawable background) {
        return style.background = background;
    }
}
