/*
 * Builds ScaledImageView instances for the "image" type and turns the "error" and "load" custom
 * properties into calls on a per-view ImageEventReporter. The reporter is made on first use and
 * then kept as the view's listener, so later events reuse it. Every view gets the single
 * ImageViewManager made in the constructor as its accessor.
 */
package com.evdavex.stable.image3;

import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class ImageViewComponent extends ViewComponent<ScaledImageView> {
   private final ImageViewManager imageLoader;

   /**
    * Reuses the listener already on the view. Otherwise it builds one tied to a base view found
    * through the type prefix of the view's unique tag, and falls back to the image itself when
    * there is no tag or no view matches that prefix.
    */
   private ImageEventReporter getOrCreateState(ScaledImageView failable) {
      ImageEventReporter state = failable.getListener();
      if (state == null) {
         View baseView;
         String viewTag = ViewUtils.getUniqueTag(failable);
         if (viewTag == null || null == (baseView = this.getView(ViewUtils.getTypePrefix(viewTag)))) {
            baseView = failable;
         }
         state = new ImageEventReporter(failable, this.getViewWrapper(baseView));
         failable.setListener(state);
      }
      return state;
   }

   @Override
   public ImageViewManager getAccessor(ScaledImageView view) {
      return this.imageLoader;
   }

   private void notifyError(ScaledImageView failable, boolean referer) {
      this.getOrCreateState(failable).setFailed(referer);
   }

   private void notifyLoad(ScaledImageView failable, boolean referer) {
      this.getOrCreateState(failable).setSizeKnown(referer);
   }

   @Override
   public ScaledImageView createView(JsonMap jsonMap) {
      return new ScaledImageView(this.getHost());
   }

   @Override
   public void setCustomProperty(String s, ScaledImageView view, String event, boolean bool) {
      switch (event) {
         case "error":
            this.notifyError(view, bool);
            break;
         case "load":
            this.notifyLoad(view, bool);
            break;
         default:
            super.setCustomProperty(s, view, event, bool);
      }
   }

   public ImageViewComponent(RefererListener bgHost) {
      super(bgHost);
      this.imageLoader = new ImageViewManager(bgHost);
   }

   @Override
   public String getType() {
      return "image";
   }
}
