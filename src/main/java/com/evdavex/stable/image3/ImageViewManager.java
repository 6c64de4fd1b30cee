/*
 * Binds script properties to a ScaledImageView. write walks the keys of the incoming map and hands
 * each recognised key to a setter that reads its own value from the same map. read answers src,
 * mode, width and height itself and defers every other key to the base module. Mode strings become
 * ScaleMode values on write. On read, the name is derived back from the view's current ImageView
 * scale type through scaleTypeIndex.
 */
package com.evdavex.stable.image3;

import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.ImageView;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.color.ResourceUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.util2.StringUtils;

import java.util.Set;

public class ImageViewManager extends ComponentModule<ScaledImageView> {

  public ImageViewManager(RefererListener context) {
    super(context);
  }

  @Override
  public void write(ScaledImageView view, JsonMap params) {
    // The base module applies its own keys first; keys not listed in the switch below pass through
    // untouched.
    super.write(view, params);
    Set<String> keys = params.keySet();
    for (String key : keys) {
      switch (key) {
        case "policy":
          applyPolicy(view, params);
          break;
        case "src":
          applySource(view, params);
          break;
        case "mode":
          applyMode(view, params);
          break;
        case "placeholder":
          applyPlaceholder(view, params);
          break;
        case "thumbnail":
          applyThumbnail(view, params);
          break;
        case "tintColor":
          applyTintColor(view, params);
          break;
      }
    }
  }

  /**
   * Maps the supported scale types to the indices used by getModeName.
   */
  private static final int[] scaleTypeIndex = new int[ImageView.ScaleType.values().length];

  static {
    // Scale types not assigned here keep index 0, which getModeName turns into null. Each
    // assignment is guarded separately, so a constant missing at runtime only leaves its own slot
    // at 0.
    try {
      scaleTypeIndex[ImageView.ScaleType.CENTER.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ex) {
      // ignore
    }
    try {
      scaleTypeIndex[ImageView.ScaleType.FIT_XY.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ex) {
      // ignore
    }
    try {
      scaleTypeIndex[ImageView.ScaleType.CENTER_CROP.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ex) {
      // ignore
    }
    try {
      scaleTypeIndex[ImageView.ScaleType.FIT_CENTER.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ex) {
      // ignore
    }
    try {
      scaleTypeIndex[ImageView.ScaleType.CENTER_INSIDE.ordinal()] = 5;
    } catch (java.lang.NoSuchFieldError ex) {
      // ignore
    }
  }

  private void applySource(ScaledImageView view, JsonMap params) {
    String data = params.getString("src");
    // A null or empty src is ignored and the current URL stays. Values that PathUtils.isData
    // accepts are also skipped, so only other strings reach setImageUrl.
    if (StringUtils.isEmpty(data)) {
      return;
    }
    if (!PathUtils.isData(data)) {
      view.setImageUrl(data);
    }
  }

  private void applyPlaceholder(ScaledImageView view, JsonMap params) {
    String data = params.getString("placeholder");
    if (StringUtils.isEmpty(data)) {
      return;
    }
    // Same filtering as src; an accepted URL starts the placeholder load at once, attached or not.
    if (!PathUtils.isData(data)) {
      view.setPlaceholderUrl(data);
    }
  }

  private void applyPolicy(ScaledImageView view, JsonMap params) {
    String policy = params.getString("policy");
    // A null policy keeps the current one; any other string goes through parsePolicy, which maps
    // unknown names to the default.
    if (policy != null) {
      view.setCachePolicy(policy);
    }
  }

  private void applyScaleMode(ScaledImageView view, ScaleMode mode) {
    view.setScaleMode(mode);
  }

  private void applyMode(ScaledImageView view, JsonMap params) {
    String data = params.getString("mode");
    // An absent mode resets to scaleToFill, while an unrecognised string leaves the current mode
    // unchanged.
    if (data == null) {
      view.setScaleMode(ScaleMode.SCALE_TO_FILL);
      return;
    }
    switch (data) {
      case "none":
        view.setScaleMode(ScaleMode.NONE);
        break;
      case "scaleToFill":
        view.setScaleMode(ScaleMode.SCALE_TO_FILL);
        break;
      case "aspectFit":
        view.setScaleMode(ScaleMode.ASPECT_FIT);
        break;
      case "aspectFill":
        view.setScaleMode(ScaleMode.ASPECT_FILL);
        break;
      case "widthFix":
        view.setScaleMode(ScaleMode.WIDTH_FIX);
        break;
      case "heightFix":
        view.setScaleMode(ScaleMode.HEIGHT_FIX);
        break;
      case "top":
        applyScaleMode(view, ScaleMode.TOP);
        break;
      case "bottom":
        applyScaleMode(view, ScaleMode.BOTTOM);
        break;
      case "center":
        applyScaleMode(view, ScaleMode.CENTER);
        break;
      case "left":
        applyScaleMode(view, ScaleMode.LEFT);
        break;
      case "right":
        applyScaleMode(view, ScaleMode.RIGHT);
        break;
      case "top left":
        applyScaleMode(view, ScaleMode.TOP_LEFT);
        break;
      case "top right":
        applyScaleMode(view, ScaleMode.TOP_RIGHT);
        break;
      case "bottom left":
        applyScaleMode(view, ScaleMode.BOTTOM_LEFT);
        break;
      case "bottom right":
        applyScaleMode(view, ScaleMode.BOTTOM_RIGHT);
        break;
    }
  }

  private Object getModeName(ScaledImageView view) {
    ImageView.ScaleType type = view.getScaleType();
    // The lookup goes through the view's current ImageView scale type, not its ScaleMode. Every
    // mode built on FIT_XY, such as widthFix or top, therefore reads back as scaleToFill.
    // CENTER_INSIDE maps to 5 and, like unmapped types, yields null.
    int index = scaleTypeIndex[type.ordinal()];
    switch (index) {
      case 2:
        return "scaleToFill";
      case 4:
        return "aspectFit";
      case 3:
        return "aspectFill";
      case 1:
        return "none";
    }
    return null;
  }

  private void applyThumbnail(ScaledImageView view, JsonMap params) {
    // The thumbnail value drives the view's fade-in flag; a value BooleanParser turns into null
    // leaves the flag as it is.
    Boolean b = BooleanParser.toBoolean(params.getObject("thumbnail"));
    if (b != null) {
      view.setFadeIn(b);
    }
  }

  private void applyTintColor(ScaledImageView view, JsonMap params) {
    // Tint lists need API 21, so older versions ignore the key. When parseColor yields null the
    // list stays null, which clears any existing tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      String colorStr = params.getString("tintColor");
      Integer color = ResourceUtils.parseColor(colorStr);
      ColorStateList list = null;
      if (color != null) {
        list = ColorStateList.valueOf(color);
      }
      view.setImageTintList(list);
    }
  }

  @Override
  public Object read(ScaledImageView view, String key) {
    switch (key) {
      case "src":
        return getSource(view);
      case "mode":
        return getModeName(view);
      case "width":
        // width and height are the laid-out pixel size, which is 0 before the first layout pass.
        return view.getWidth();
      case "height":
        return view.getHeight();
    }
    return super.read(view, key);
  }

  private Object getSource(ScaledImageView view) {
    return view.getImageUrl();
  }

}
