/*
 * Reads a frame's animation options from JSON and turns them into one AnimationSet. Alpha -1 and
 * scale 1 mean not set, so those parts are left out of the set. The translation is converted from
 * dip to pixels when read, and shouldMove with hasOffset tell whether the translation ends as a
 * real shift of the frame.
 */
package com.evdavex.stable.page;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * Options of animation on a frame: name, delay, duration, alpha, translation {x, y}, scale
 * {x, y}, move. With move the frame keeps the translated place once the animation ends.
 */
public class TransitionConfig extends UZModuleContext {
    public String name;
    public int offsetX;
    public int offsetY;
    /**
     * -1 means no fade; any value of 0 or more adds a fade from fully opaque down to it.
     */
    private float alpha = -1;
    private float scaleX = 1;
    private float scaleY = 1;
    private long delay;
    /**
     * 300 ms when the options are empty or give no duration.
     */
    private long duration = 300;
    private boolean move;

    public TransitionConfig(String json, UZWebView webView) {
        super(json, webView);
        readOptions();
    }

    private void readOptions() {
        if (empty()) {
            return;
        }
        name = optString("name", null);
        delay = optLong("delay", 0);
        duration = optLong("duration", 300);
        alpha = (float) optDouble("alpha", -1);
        move = optBoolean("move", false);
        JSONObject translation = optJSONObject("translation");
        if (translation != null) {
            // x and y are in dip and are converted to pixels here; a missing key reads as 0.
            offsetX = UZCoreUtil.dipToPix(translation.optInt("x"));
            offsetY = UZCoreUtil.dipToPix(translation.optInt("y"));
        }
        JSONObject scale = optJSONObject("scale");
        if (scale != null) {
            scaleX = (float) scale.optDouble("x", 1);
            scaleY = (float) scale.optDouble("y", 1);
        }
    }

    public boolean shouldMove() {
        return move;
    }

    public boolean hasOffset() {
        return offsetX != 0 || offsetY != 0;
    }

    public Animation createAnimation() {
        // true makes every child share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        if (alpha >= 0) {
            set.addAnimation(new AlphaAnimation(1f, alpha));
        }
        if (hasOffset()) {
            // Deltas are relative to where the frame now is, e.g. translation {x: 0, y: 50} slides
            // it down by 50 dip worth of pixels.
            set.addAnimation(new TranslateAnimation(0, offsetX, 0, offsetY));
        }
        if (scaleX != 1 || scaleY != 1) {
            // With no pivot given, scaling grows from the view's top-left corner.
            set.addAnimation(new ScaleAnimation(1f, scaleX, 1f, scaleY));
        }
        set.setStartOffset(delay);
        // The duration set on the set applies to each child animation.
        set.setDuration(duration);
        // Without move the frame keeps the end pose, with move the margins take it over.
        set.setFillAfter(!move);
        return set;
    }
}
