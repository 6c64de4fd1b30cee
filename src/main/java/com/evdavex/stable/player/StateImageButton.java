/*
 * An image button with no background that keeps a checked flag. setChecked stores a new value and
 * calls onStateChanged only when the value differs, so subclasses update their look only on real
 * changes.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

class StateImageButton extends ImageButton {
   private boolean checked;

   public StateImageButton(Context context) {
      super(context);
      this.setBackground((Drawable)null);
   }

   // Subclasses supply the state-dependent appearance.
   protected void onStateChanged(boolean checked) {
      throw null;
   }

   public final void setChecked(boolean value) {
      if (this.checked != value) {
         this.checked = value;
         this.onStateChanged(value);
      }

   }
}
