/*
 * Caches Typeface objects by name in a single static Hashtable, which other classes read through
 * getFontCache. Fonts are read from assets either one at a time with loadFont or in bulk by
 * loadFonts, which works on a background thread. applyFont sets a cached typeface on a TextView
 * when one exists. Text size and weight calls are passed straight to TextStyler.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.util2.ThreadNames;

import java.util.Hashtable;
import java.util.List;

public class FontManager {
    private static Hashtable<String, Typeface> fontCache = new Hashtable();

    /**
     * Loads its entries in list order on its own thread; loadFont skips names that are already
     * cached.
     */
    private static class FontLoadThread extends Thread {
        private final Context context;
        private final List<FontEntry> fontEntries;

        private FontLoadThread(List<FontEntry> list, Context context) {
            super("Evdavex-LoadFonts-" + ThreadNames.nextId());
            this.fontEntries = list;
            this.context = context;
        }

        public void run() {
            for (FontEntry fontEntry : this.fontEntries) {
                FontManager.loadFont(this.context, fontEntry.path, fontEntry.name);
            }
        }
    }

    public static class FontEntry {
        public String name;
        public String path;

        public FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    public static void setTextSize(TextView textView, float fontSize, boolean relative) {
        TextStyler.setTextSize(textView, fontSize, relative);
    }

    public static void setTextSize(TextView textView, float fontSize) {
        setTextSize(textView, fontSize, false);
    }

    public static void applyFont(TextView textView, String name) {
        if (name != null) {
            // An unknown name, or one still loading in the background, leaves the view's typeface
            // unchanged.
            Typeface cacheFont = getFontCache().get(name);
            if (cacheFont != null) {
                textView.setTypeface(cacheFont);
            }
        }
    }

    public static void setFontWeight(TextView textView, int weight) {
        TextStyler.setFontWeight(textView, weight);
    }

    public static String assetUrl(String path) {
        return "file:///android_asset/" + path;
    }

    /**
     * Synchronized on the class together with cacheFont, so checking and storing a name cannot
     * interleave. Only asset URLs are read; any other path, or a failed load, gives null, which
     * cacheFont does not store, so a later call can try again.
     */
    public static synchronized void loadFont(Context context, String path, String name) {
        if (getFontCache().containsKey(name)) {
            return;
        }
        Typeface cacheFont = null;
        if (path.startsWith("file:///android_asset/")) {
            try {
                // Strips the prefix to get the path relative to the AssetManager.
                cacheFont = Typeface.createFromAsset(context.getAssets(), path.substring("file:///android_asset/".length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheFont(name, cacheFont);
    }

    public static Hashtable<String, Typeface> getFontCache() {
        return fontCache;
    }

    /**
     * The first typeface stored under a name wins, later ones are ignored, and null is never
     * stored.
     */
    public static synchronized void cacheFont(String name, Typeface typeface) {
        if (getFontCache().containsKey(name)) {
            return;
        }
        if (typeface != null) {
            getFontCache().put(name, typeface);
        }
    }

    public static void loadFonts(Context context, List<FontEntry> list) {
        // A null or empty list starts no thread.
        if (list != null && list.size() != 0) {
            new FontLoadThread(list, context).start();
        }
    }
}
