/*
 * Lazily builds a single holder for three typefaces read from assets: an icon font, a second icon
 * font and a Persian text font. The first getInstance call loads all three. Later calls return the
 * same instance whatever context they pass, and the getters hand back the cached typefaces.
 */
package com.view;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
    private static FontHelper instance;
    private static Typeface iconTypeface;
    private static Typeface telvarixIconTypeface;
    private static Typeface persianTypeface;

    private FontHelper(Context context) {
        String ICON_TYPEFACE_PATH = "font/fontawesome-webfont.ttf";
        iconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_TYPEFACE_PATH);

        String TELVARIX_ICON_TYPEFACE_PATH = "font/ls-icon.ttf";
        telvarixIconTypeface = Typeface.createFromAsset(context.getAssets(), TELVARIX_ICON_TYPEFACE_PATH);
        String PERSIAN_TYPEFACE_PATH = "font/iransfm.ttf";

        persianTypeface = Typeface.createFromAsset(context.getAssets(), PERSIAN_TYPEFACE_PATH);
    }

    public static FontHelper getInstance(Context context) {
        // Only the first call's context is used. The typefaces live in static fields, so they are
        // kept for the life of the process.
        if (instance == null) {
            instance = new FontHelper(context);
        }
        return instance;
    }

    public Typeface getIconTypeface() {
        return iconTypeface;
    }

    public Typeface getPersianTextTypeface() {
        return persianTypeface;
    }

    /**
     * Returns the typeface loaded from the ls-icon asset.
     */
    public Typeface getlastSecondIconTypeface() {
        return telvarixIconTypeface;
    }
}
