/*
 * A two-state button that shows one embedded icon when unchecked and another when checked. The
 * constructor sets the unchecked icon itself, because onStateChanged runs only when setChecked
 * actually changes the state.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.images.EmbeddedImages;

class FullscreenButton extends StateImageButton {
   private final Drawable normalIcon;
   private final Drawable activeIcon;

   public FullscreenButton(Context context) {
      super(context);
      this.setBackground((Drawable)null);
      this.normalIcon = EmbeddedImages.mediaIconSmall();
      this.activeIcon = EmbeddedImages.mediaIconMedium();
      this.setImageDrawable(this.normalIcon);
   }

   protected void onStateChanged(boolean checked) {
      this.setImageDrawable(checked ? this.activeIcon : this.normalIcon);
   }
}
