/*
 * Applies the CSS background properties in a style map to an Android view. Every property writes
 * into the same ClippedDrawable, which StyleUtils fetches or creates on the view, so colour,
 * image, gradient, size, position and tiling add up on one background object. processStyles runs
 * once per key in the map's iteration order, and a later key can overwrite an earlier one:
 * "background" and "backgroundColor" both set the colour, for example. Remote images load
 * asynchronously and replace the drawable when they arrive.
 */
package com.evdavex.stable.background;

import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Set;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.StyleUtils;
import com.evdavex.stable.image.EmptyDrawableTarget;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.css.BackgroundImage;
import com.evdavex.stable.css.ColorFormat;
import com.evdavex.stable.shadow.ClippedDrawable;
import com.evdavex.stable.shadow.CornerGradientDrawable;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;

/**
 * 处理background-image background-position等属性的处理
 */
class BackgroundHandler extends StyleHandler {

    public BackgroundHandler(RefererListener listener) {
        super(listener);
    }

    /**
     * The true flag is passed on every call in this class, so all handlers below write to the same
     * drawable on a given view.
     */
    private static ClippedDrawable getBackgroundDrawable(View view) {
        return StyleUtils.getOrCreateBackground(view, true);
    }

    @Override
    public JsonMap applyStyles(View view, JsonMap json) {
        return processStyles(view, json);
    }

    /**
     * The returned map is a copy of the input, so it still holds every key, the background keys
     * included; the default branch only writes unhandled keys again with the same value.
     */
    private JsonMap processStyles(View view, JsonMap css) {
        JsonMap updated = css.copy();
        Set<String> keys = css.keySet();
        for(String key : keys) {
            switch (key) {
                case "background": { // background
                    applyBackgroundProperty(view, css);
                    break;
                }
                case "backgroundPosition": { // background-position
                    applyPositionProperty(view, css);
                    break;
                }
                case "backgroundColor": { // background-color
                    applyColorProperty(view, css);
                    break;
                }
                case "backgroundImage": { // background-image
                    applyImageProperty(view, css);
                    break;
                }
                case "backgroundSize": { // background-size
                    applySizeProperty(view, css);
                    break;
                }
                case "backgroundRepeat": { // background-repeat
                    applyRepeatProperty(view, css);
                    break;
                }
                default:
                    updated.putValue(key, css.getValue(key));
                    break;
            }
        }

        return updated;
    }

    /**
     * Handles the shorthand. A single token that is a colour or a linear gradient is applied
     * directly. Otherwise the colour, url, repeat and position are each taken from the token list,
     * so they may appear in any order.
     */
    private void applyBackgroundProperty(View view, JsonMap css) {
        String value = css.getString("background");
        if(ValueParser.isEmpty(value)) {
            return;
        }

        String[] items = ValueParser.splitBySpaces(value);
        if(items.length == 1) {
            String item = items[0];
            if(isColorValue(item)) {
                applyColor(view, item);
                return;
            } else if(StyleUtils.isLinearGradient(item)) {
                applyImage(view, item);
                return;
            }
        }

        // The colour is applied even when takeColor finds none, and a null colour becomes
        // transparent in applyColor. The shorthand therefore clears any earlier background colour.
        String color = StyleUtils.takeColor(items);
        applyColor(view, color);
        String image = StyleUtils.takeUrl(items);
        String cssPath = css.getName();

        // The image url is resolved against the map's name, which is treated as the stylesheet
        // path. With no name, a url in the shorthand is ignored.
        if(cssPath != null && image != null) {
            String url = getContext().getResolver().resolveAgainst(cssPath, image);
            if(url != null) {
                loadImage(view, url);
            }
        }
        String repeat = StyleUtils.takeBackgroundRepeat(items);
        if(repeat != null) {
            applyRepeat(view, repeat);
        }
        // takePositions returns a pair of values, x first and then y.
        UnitValue[] position = StyleUtils.takePositions(items);
        if(position != null) {
            setPosition(view, position[0], position[1]);
        }
    }

    private boolean isColorValue(String text) {
        return ColorUtils.isColor(text);
    }

    private void applyColor(View view, String color) {
        try {
            // A null colour means transparent. A string that fails strict parsing throws, and the
            // catch below leaves the current colour in place.
            int clr = color != null ? ColorUtils.parseColorStrict(color) : Color.TRANSPARENT;
            getBackgroundDrawable(view).setColor(clr);
            // The view is redrawn right away only when this handler is enabled; otherwise the
            // colour takes effect on the next draw.
            if(isEnabled()) {
                view.invalidate();
            }
        } catch (StyleParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * parseColorSpec returning null, for an unparsable gradient, leaves the background as it was.
     */
    private void applyImage(View view, String text) {
        BackgroundImage bkgImage = ColorUtils.parseColorSpec(text);
        if(bkgImage == null) {
            return;
        }

        CornerGradientDrawable image = new CornerGradientDrawable(bkgImage.orientation, bkgImage.colorStops);
        getBackgroundDrawable(view).setDrawable(image);
    }

    private void setPosition(View view, UnitValue vx, UnitValue vy) {
        getBackgroundDrawable(view).setOffset(vx, vy);
    }

    /**
     * Loading is asynchronous. The drawable is replaced only when onResourceReady fires, so an
     * image can overwrite a gradient set later in the same pass.
     */
    private void loadImage(View view, String imageUrl) {
        ImageRequest request = ImageRequest.of(imageUrl);
        // The memory cache is turned off for every background image request.
        request.useMemoryCache = false;
        getContext().getImageLoader().load(request, new EmptyDrawableTarget() {
            @Override
            public void onResourceReady(Drawable drawable) {
                getBackgroundDrawable(view).setDrawable(drawable);
            }
        });
    }

    private void applyColorProperty(View view, JsonMap css) {
        applyColor(view, css.getString("backgroundColor"));
    }

    private void applyImageProperty(View view, JsonMap css) {
        String value = css.getString("backgroundImage");
        if(StyleUtils.isLinearGradient(value)) {
            applyImage(view, value);
            return;
        }

        // A value that is not a gradient is treated as a url wrapper, and only the path inside it
        // is loaded. A null path is skipped.
        value = ColorFormat.extractPath(value);
        if(value != null) {
            loadImage(view, value);
        }
    }

    private void applySizeProperty(View view, JsonMap css) {
        ClippedDrawable background = getBackgroundDrawable(view);
        String value = css.getString("backgroundSize");
        if (value != null) {
            UnitValue[] children = ValueParser.parseValueOrArray(value).getChildren();
            // One size value sets only the first dimension and passes null for the second, e.g.
            // "50%" gives setSize(50%, null).
            if(1 == children.length) {
                background.setSize(children[0], null);
            } else {
                background.setSize(children[0], children[1]);
            }
        }
    }

    private void applyPositionProperty(View view, JsonMap css) {
        String value = css.getString("backgroundPosition");
        if(value == null) {
            return;
        }

        UnitValue[] children = ValueParser.parseValueOrArray(value).getChildren();
        if (value != null) {
            // A single position value sets only x, and y is passed as null.
            setPosition(view, children[0], children.length > 1 ? children[1] : null);
        }
    }

    private void applyRepeatProperty(View view, JsonMap css) {
        String value = css.getString("backgroundRepeat");
        if(value == null) {
            return;
        }

        applyRepeat(view, value);
    }

    /**
     * Maps repeat keywords to tile modes per axis. "repeat-x" tiles only x and leaves y null. Any
     * other keyword, such as "no-repeat", returns without calling setTileMode, so the previous
     * tiling stays.
     */
    private void applyRepeat(View view, String value) {
        Shader.TileMode tx = null, ty = null;
        switch (value) {
            case "repeat": {
                tx = ty = Shader.TileMode.REPEAT;
                break;
            }
            case "repeat-x": {
                tx = Shader.TileMode.REPEAT;
                break;
            }
            case "repeat-y": {
                ty = Shader.TileMode.REPEAT;
                break;
            }
            default:
                return;
        }

        getBackgroundDrawable(view).setTileMode(tx, ty);
    }

}
