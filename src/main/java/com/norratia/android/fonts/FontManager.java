package com.norratia.android.fonts;

import android.graphics.Typeface;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSession;

import java.lang.reflect.Field;

/**
 * The SDK's font: setFont loads a font asset, keeps it as the regular style and puts it in place
 * of the named default Typeface.
 */
public final class FontManager {
    public enum FontStyle {
        REGULAR
    }

    private static Typeface regular;

    private FontManager() {
    }

    /**
     * A missing asset or a missing field is logged and swallowed. If the asset loads but the field
     * can't be set, the typeface is still kept for getTypeface.
     */
    public static void setFont(String defaultFontName, String assetName) {
        try {
            regular = Typeface.createFromAsset(NorratiaSession.getContext().getAssets(), assetName);
            // This is a static field of Typeface, so set takes null as its object.
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, regular);
        } catch (Throwable t) {
            Norratia.Logger.error("FontManager", "Could not set font " + assetName + ": " + t);
        }
    }

    /** The loaded typeface, or null before setFont has loaded one. */
    public static Typeface getTypeface(FontStyle style) {
        return regular;
    }
}
