/*
 * Copies swiper settings from a JsonMap onto a SwiperLayout. write walks the map's keys and sends
 * each known key to one apply helper. The helper reads the value again under a fixed key name and
 * calls the matching SwiperLayout setter. For boolean and integer keys, a missing value is skipped
 * and the layout keeps its current setting. Where a kebab-case key and a camelCase key are
 * aliases, the helper prefers the kebab-case key, so one value wins even when both keys are sent.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;

/**
 * Maps swiper attributes from a JsonMap onto a SwiperLayout. Unknown keys are ignored, and each key
 * is handled in the order keySet returns it.
 */
public class SwiperAttributeUpdater extends ComponentModule<SwiperLayout> {

    public SwiperAttributeUpdater(RefererListener pageContext) {
        super(pageContext);
    }

    /**
     * The helpers look up fixed names instead of using the loop's key. For example, if a map holds
     * both "indicator-dots"=false and "indicatorDots"=true, both cases call applyIndicatorDots,
     * and each call sets false.
     */
    @Override
    public void write(SwiperLayout view, JsonMap properties) {
        for (String key : properties.keySet()) {
            switch (key) {
                case "autoplay":
                    applyAutoplay(view, properties);
                    break;

                case "display-multiple-items":
                    applyDisplayMultiple(view, properties);
                    break;

                case "duration":
                    applyDuration(view, properties);
                    break;

                case "vertical":
                    applyVertical(view, properties);
                    break;

                case "snap-to-edge":
                    applySnapToEdge(view, properties);
                    break;

                case "swip-enabled":
                    applySwipeEnabled(view, properties);
                    break;

                case "easing-function":
                    applyEasing(view, properties);
                    break;

                case "interval":
                    applyInterval(view, properties);
                    break;

                case "circular":
                    applyCircular(view, properties);
                    break;

                case "current":
                    applyCurrent(view, properties);
                    break;

                case "indicatorColor":
                case "indicator-color":
                    applyIndicatorColor(view, properties);
                    break;

                case "indicatorActiveColor":
                case "indicator-active-color":
                    applyActiveColor(view, properties);
                    break;

                case "indicator-dots":
                case "indicatorDots":
                    applyIndicatorDots(view, properties);
                    break;

                case "next-margin":
                    applyNextMargin(view, properties);
                    break;

                case "previous-margin":
                    applyPreviousMargin(view, properties);
                    break;
            }
        }
    }

    /**
     * Returns null for every key, so no swiper attribute can be read back through this updater.
     */
    @Override
    public Object read(SwiperLayout view, String key) {
        return null;
    }


    /**
     * A null from getBoolean skips the setter. circular, snap-to-edge, swip-enabled and vertical
     * follow the same pattern.
     */
    private void applyAutoplay(SwiperLayout ownerView, JsonMap properties) {
        Boolean value = properties.getBoolean("autoplay");

        if (value != null) {
            ownerView.setAutoplay(value);
        }
    }

    private void applyCircular(SwiperLayout ownerView, JsonMap properties) {
        Boolean value = properties.getBoolean("circular");

        if (value != null) {
            ownerView.setCircular(value);
        }
    }

    /**
     * The index goes to setCurrentIndex with no range check here.
     */
    private void applyCurrent(SwiperLayout ownerView, JsonMap properties) {
        Integer value = properties.getInteger("current");

        if (value != null) {
            ownerView.setCurrentIndex(value);
        }
    }

    private void applyDisplayMultiple(SwiperLayout ownerView, JsonMap properties) {
        Integer value = properties.getInteger("display-multiple-items");

        if (value != null) {
            ownerView.setDisplayMultipleItems(value);
        }
    }

    private void applyDuration(SwiperLayout ownerView, JsonMap properties) {
        // optInteger is given 500 as its fallback, so unless that call itself returns null, a
        // duration is always set.
        Integer value = properties.optInteger("duration", 500);

        if (value != null) {
            ownerView.setDuration(value);
        }
    }

    private void applyEasing(SwiperLayout ownerView, JsonMap properties) {
        // The string goes to setAdapterName unchanged, with "default" as the optString fallback.
        String value = properties.optString("easing-function", "default");
        ownerView.setAdapterName(value);
    }

    private void applyActiveColor(SwiperLayout ownerView, JsonMap properties) {
        // If "indicator-active-color" is present, it wins over "indicatorActiveColor" regardless
        // of which key triggered this call.
        boolean hasIndicatorActiveColor = properties.hasKey("indicator-active-color");
        String value = properties.getString(hasIndicatorActiveColor ? "indicator-active-color" : "indicatorActiveColor");

        if (value == null) {
            return;
        }

        // parseColorStrict can throw StyleParseException. In that case the stack trace is printed
        // and the active color keeps its previous value.
        try {
            ownerView.setIndicatorActiveColor(ColorUtils.parseColorStrict(value));

        } catch (StyleParseException e) {
            e.printStackTrace();
        }
    }

    private void applyIndicatorColor(SwiperLayout ownerView, JsonMap properties) {
        // The indicator color is not applied.
    }

    private void applyIndicatorDots(SwiperLayout ownerView, JsonMap properties) {
        boolean hasIndicatorDots = properties.hasKey("indicator-dots");
        Boolean value = properties.getBoolean(hasIndicatorDots ? "indicator-dots" : "indicatorDots");

        if (value == null) {
            return;
        }

        ownerView.setIndicatorDots(value);
    }

    private void applyInterval(SwiperLayout ownerView, JsonMap properties) {
        // The interval is handled like duration, but with a fallback of 5000.
        Integer value = properties.optInteger("interval", 5000);

        if (value != null) {
            ownerView.setInterval(value);
        }
    }

    private void applyNextMargin(SwiperLayout ownerView, JsonMap properties) {
        // There is no null check here; the raw string goes to parseLength and its result to
        // setNextMargin. previous-margin is handled the same way.
        String value = properties.getString("next-margin");
        ownerView.setNextMargin(parseLength(value));
    }

    private void applyPreviousMargin(SwiperLayout ownerView, JsonMap properties) {
        String value = properties.getString("previous-margin");
        ownerView.setPreviousMargin(parseLength(value));
    }

    private void applySnapToEdge(SwiperLayout ownerView, JsonMap properties) {
        Boolean value = properties.getBoolean("snap-to-edge");

        if (value != null) {
            ownerView.setSnapToEdge(value);
        }
    }

    private void applySwipeEnabled(SwiperLayout ownerView, JsonMap properties) {
        // The key is spelled "swip-enabled" both in write's switch and here, so the two strings
        // must change together.
        Boolean value = properties.getBoolean("swip-enabled");

        if (value != null) {
            ownerView.setSwipeEnabled(value);
        }
    }

    private void applyVertical(SwiperLayout ownerView, JsonMap properties) {
        Boolean value = properties.getBoolean("vertical");

        if (value != null) {
            ownerView.setVertical(value);
        }
    }

}
