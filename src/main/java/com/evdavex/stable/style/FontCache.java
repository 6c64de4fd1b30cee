/*
 * Keeps one process-wide map from font names to Typefaces, seeded lazily from the host's typeface
 * map and extended by loading fonts from assets or files. Each public method calls ensureLoaded
 * first, so the seeding happens on whichever call comes first. The asset and file loaders skip
 * names already present, while putTypeface overwrites.
 */
package com.evdavex.stable.style;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evdavex.stable.appcontext.AppContext;

import java.util.Hashtable;
import java.util.Map;

public class FontCache {
    /**
     * Null until ensureLoaded runs. Being a Hashtable, it rejects null names and null typefaces
     * with NullPointerException.
     */
    private static Hashtable<String, Typeface> typefaceCache = null;




    /**
     * Leaves the view's current typeface untouched when the name is unknown.
     */
    public static void applyTypeface(TextView view, String fontName) {
        ensureLoaded();
        Typeface typeface = typefaceCache.get(fontName);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }


    private static void ensureLoaded() {
        if(typefaceCache == null) {
            typefaceCache = new Hashtable<>();
            // Read only once: the cache is no longer null on later calls, so later changes to the
            // host's map are not seen.
            Map<String, Typeface> fontCache = AppContext.getInstance().getHost().getTypefaces();
            if(fontCache != null) {
                typefaceCache.putAll(fontCache);
            }
        }
    }


    public static void loadAssetFont(Context context, String assetName, String fontName) {
        ensureLoaded();
        if(hasTypeface(fontName)) {
            return;
        }
        Typeface typeface = null;
        try {
            // Any failure to create the typeface is printed and leaves the name unregistered, so a
            // later call for the same name may try again.
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if(typeface != null) {
            putTypeface(fontName, typeface);
        }
    }


    public static void loadFileFont(String fontFile, String fontName) {
        ensureLoaded();
        if(hasTypeface(fontName)) {
            return;
        }
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(fontFile);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if(typeface != null) {
            putTypeface(fontName, typeface);
        }
    }


    public static Typeface getTypeface(String fontName) {
        ensureLoaded();
        return typefaceCache.get(fontName);
    }


    public static void putTypeface(String fontName, Typeface typeface) {
        ensureLoaded();
        typefaceCache.put(fontName, typeface);
    }


    public static boolean hasTypeface(String fontName) {
        ensureLoaded();
        return typefaceCache.containsKey(fontName);
    }


}
