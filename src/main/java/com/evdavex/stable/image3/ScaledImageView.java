/*
 * Shows an image fetched by URL through the bridge context's image loader, with optional
 * placeholder, border and rounded-corner clipping. setImageUrl records the URL, and once the view
 * is attached loadImageUrl requests it. loadState moves from 0 (reset) to 1 (loading) to 2 (shown)
 * or 3 (failed), and the result is passed to the ImageEventReporter. Placeholder and fallback
 * images go through applyPlaceholder, which the loaded flag blocks once the real drawable is
 * shown, so a late placeholder never covers it.
 */
package com.evdavex.stable.image3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdavex.stable.base.BitmapSource;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image.ViewTarget;
import com.evdavex.stable.image2.CornerRadii;
import com.evdavex.stable.image2.DrawableTint;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.images.EmbeddedImages;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.shape.CornerRadiusSetter;
import com.evdavex.stable.style.StyleManager;

public class ScaledImageView extends ImageView implements CornerRadiusSetter, BitmapSource {
  private ScaleMode scaleMode = null;

  /**
   * True only while applyDrawable has installed a non-null drawable; it stops placeholder and
   * fallback loads from replacing the image.
   */
  private boolean loaded;
  private int borderWidth = 0;
  private ImageEventReporter listener;
  public final boolean hasBorder() {
    return this.borderWidth != 0;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public static int POLICY_CACHE_ELSE_NETWORK = 1;
  public static int POLICY_NO_CACHE = 2;
  public static int POLICY_CACHE_ONLY = 3;
  public static int POLICY_DEFAULT = POLICY_CACHE_ELSE_NETWORK;

  /**
   * Null and unknown names fall back to POLICY_DEFAULT, which equals cache_else_network.
   */
  public static int parsePolicy(String policyString) {
    if (policyString != null) {
      switch (policyString) {
        case "default":
          return POLICY_DEFAULT;
        case "cache_else_network":
          return POLICY_CACHE_ELSE_NETWORK;
        case "cache_only":
          return POLICY_CACHE_ONLY;
        case "no_cache":
          return POLICY_NO_CACHE;
      }
    }
    return POLICY_DEFAULT;
  }

  private boolean fadeIn = true;
  /**
   * URL of the last main request, kept so the same URL is not fetched twice.
   */
  private String loadedUrl;
  private String imageUrl;
  private int cachePolicy = POLICY_DEFAULT;
  private String placeholderUrl;
  private String fallbackUrl;
  private RefererListener bridgeContext;
  private CornerRadii cornerRadii;
  private int loadState = 0;
  private boolean attached = false;

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String url) {
    this.imageUrl = url;
    // The state is reset to 0 first. If the view is detached, the request waits until
    // onAttachedToWindow.
    setLoadState(0);
    if (attached) {
      loadImageUrl();
    }
  }

  int getLoadState() {
    return this.loadState;
  }

  public void setPlaceholderUrl(String url) {
    this.placeholderUrl = url;
    loadPlaceholder();
  }

  public void setCachePolicy(String policy) {
    cachePolicy = parsePolicy(policy);
  }

  public ImageEventReporter getListener() {
    return listener;
  }

  public void applyDrawable(Drawable drawable) {
    setImageDrawable(drawable);
    if (drawable != null) {
      this.setLoaded(true);
      applyBorder();
    } else {
      setLoaded(false);
    }
  }

  private void loadImage(String url) {
    // Skipped once the main image is loaded, since applyPlaceholder would drop the result anyway.
    if (isLoaded() || bridgeContext == null) {
      return;
    }

    if (TextUtils.isEmpty(url)) {
      return;
    }

    // The view is cleared before the request. The result is shown through applyPlaceholder, so it
    // is dropped if the main image arrives first, and a failed load leaves the view empty.
    applyPlaceholder((Drawable) null);
    ImageRequest data = ImageRequest.of(url);
    bridgeContext
      .getImageLoader()
      .load(
        data,
        new ViewTarget<ScaledImageView>(this, null) {
          @Override
          public void onLoadFailed(Drawable drawable) {
          }

          @Override
          protected void showResource(
            ScaledImageView view, Drawable drawable) {
            view.applyPlaceholder(drawable);
          }
        });
  }

  private  void setLoadState(int state) {
    this.loadState = state;
  }

  private void notifyListener(boolean success, int width, int height) {
    ImageEventReporter listener = this.listener;
    if (listener == null) {
      return;
    }
    if (success) {
      listener.reportSize(width, height);
    } else {
      listener.reportFailure();
    }
  }

  public void setFadeIn(boolean fadeIn) {
    this.fadeIn = fadeIn;
  }

  public void applyPlaceholder(Drawable drawable) {
    if (this.isLoaded()) {
      return;
    }
    setImageDrawable(drawable);
  }

  public final void setScaleMode(ScaleMode mode) {
    this.scaleMode = mode;
    super.setScaleType(mode.getScaleType());
  }

  public final void setBorderWidth(int width) {
    this.borderWidth = width;
    this.applyBorder();
  }

  public void setListener(ImageEventReporter eventReporter) {
    this.listener = eventReporter;
  }

  private void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  @Override
  public final void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    if (this.cornerRadii == null) {
      this.cornerRadii = new CornerRadii();
    }
    this.cornerRadii.set(topLeft, topRight, bottomRight, bottomLeft);
  }

  public ScaledImageView(RefererListener bridgeContext) {
    super(bridgeContext.getContext());
    this.bridgeContext = bridgeContext;
    initView();
  }

  private void loadImageUrl() {
    if (bridgeContext == null) {
      return;
    }
    // Nothing happens for an empty URL or one already requested, so setting the same src again
    // does not refetch.
    if (TextUtils.isEmpty(imageUrl) || imageUrl.equals(loadedUrl)) {
      return;
    }
    loadedUrl = imageUrl;
    RefererListener bridgeContext = this.bridgeContext;
    // Clearing the drawable also clears the loaded flag, which lets the placeholder that follows
    // show.
    applyDrawable((Drawable) null);
    loadPlaceholder();

    String url = loadedUrl;

    ImageRequest data = ImageRequest.of(url);
    data.width = 0;
    data.height = 0;
    data.fadeIn = getFadeIn();
    data.cachePolicy = cachePolicy;
    setLoadState(1);
    bridgeContext
      .getImageLoader()
      .load(
        data,
        new ViewTarget<ScaledImageView>(this, url) {
          @Override
          protected void showFailure(
            ScaledImageView view, Drawable errorDrawable) {
            // On failure the loader's error drawable is shown when given. Otherwise the fallback
            // URL or the built-in gray icon is used, and the listener gets a failure.
            ScaledImageView.this.setLoadState(3);
            if (errorDrawable != null) {
              view.applyPlaceholder(errorDrawable);
            } else {
              view.loadFallback();
            }
            ScaledImageView.this.notifyListener(false, 0, 0);
          }

          @Override
          protected void showResource(
            ScaledImageView view, Drawable resource) {
            ScaledImageView.this.setLoadState(2);
            view.applyDrawable(resource);
            // The reported size is the drawable's intrinsic size passed through
            // StyleManager.convertIntPx.
            int width = StyleManager.convertIntPx( resource.getIntrinsicWidth());
            int height = StyleManager.convertIntPx( resource.getIntrinsicHeight());
            ScaledImageView.this.notifyListener(true, width, height);
          }
        });
  }

  private void initView() {
    this.setAdjustViewBounds(true);
    // The default scale type is FIT_XY, matching scaleToFill, and adjustViewBounds lets the view
    // size itself from the drawable.
    this.setScaleType(ScaleType.FIT_XY);
    this.setCropToPadding(true);
  }

  private void applyBorder() {
    if (hasBorder() ){
      DrawableTint.setBorder(getDrawable(), borderWidth);
    }
  }

  void loadPlaceholder() {
    String url = this.placeholderUrl;
    if (url != null) {
      loadImage(url);
    }
  }

  void loadFallback() {
    String url = this.fallbackUrl;
    if (url != null) {
      loadImage(url);
    } else {
      // Without a fallback URL the icon is shown, and the layout item gets width -3 and no flex
      // grow, as heightFix does on attach.
      FlexItem param = FlexContainer.asFlexItem(this);
      param.setWidth(-3f);
      param.setFlexGrow(0);
      applyPlaceholder(EmbeddedImages.grayTintedIcon());
    }
  }

  @Override
  public void invalidateDrawable(Drawable drawable) {
    super.invalidateDrawable(drawable);
    // A relayout is triggered only by a visible borderable drawable that is currently shown, and
    // only when the view has a parent.
    if ((DrawableTint.isBorderable(drawable)) && drawable == getDrawable()) {
      if ((drawable.isVisible()) && getParent() != null) {
        requestLayout();
      }
    }
  }

  public boolean getFadeIn() {
    return this.fadeIn;
  }

  @Override
  protected void onAttachedToWindow() {
    // The view is marked attached so later setImageUrl calls load immediately. The widthFix and
    // heightFix layout adjustments are applied before the pending URL is requested.
    this.attached = true;
    super.onAttachedToWindow();
    if (ScaleMode.WIDTH_FIX.equals(this.scaleMode)) {
      FlexItem layoutHelper = FlexContainer.asFlexItem(this);
      layoutHelper.setHeight(-3f);
    }
    if (ScaleMode.HEIGHT_FIX.equals(this.scaleMode)) {
      FlexItem layoutHelper = FlexContainer.asFlexItem(this);
      layoutHelper.setWidth(-3f);
      layoutHelper.setFlexGrow(0);
    }
    loadImageUrl();
  }

  @Override
  protected void onDetachedFromWindow() {
    this.attached = false;
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The drawing area is the padded content box in scrolled coordinates. For a 100-pixel-wide
    // view with padding 4 and no scroll, left is 4 and right is 96.
    int left = getScrollX() + getPaddingLeft();
    int top = getScrollY() + getPaddingTop();
    int right = getScrollX() + getRight() - getLeft() - getPaddingRight();
    int bottom = getScrollY() + getBottom() - getTop() - getPaddingBottom();
    RectF drawingArea = new RectF(left, top, right, bottom);
    // The border is drawn before the corner clip and the image after it, so only the image is
    // clipped.
    if (hasBorder()) {
      CornerRadii.drawBorder(canvas,drawingArea);
    }
    if (cornerRadii != null) {
      cornerRadii.clip(canvas, drawingArea);
    }
    super.onDraw(canvas);
  }

  @Override
  public final Bitmap getBitmap() {
    return DrawableTint.toBitmap( getDrawable());
  }

  @Override
  public void requestLayout() {
    if (getParent() != null) {
      // The parent is assumed to be a BaseView; it is told about the change before the normal
      // layout request.
      BaseView ViewGroup = (BaseView) getParent();
      ViewGroup.onChildChanged(this);
    }
    super.requestLayout();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // Stretchable drawables always render with FIT_XY. Other drawables get the current mode's
    // scale type back if an earlier drawable changed it.
    if (DrawableTint.isStretchable(drawable)) {
      ScaleType scaleType = this.getScaleType();
      if (scaleType != ScaleType.FIT_XY) {
        super.setScaleType(ScaleType.FIT_XY);
      }
    } else {
      ScaleMode mode = scaleMode;
      if (mode != null && !mode.matchesScaleType(getScaleType())) {
        super.setScaleType(scaleMode.getScaleType());
      }
    }
    super.setImageDrawable(drawable);
  }


  @Override
  public String toString() {
    return "[image]";
  }
}
