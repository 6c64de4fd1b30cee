/*
 * Shows an existing view full screen by moving it out of its parent into a black FlexContainer
 * that fills a borderless dialog window, then puts it back. attachView locks the activity
 * orientation and records the view's parent, child index, layout params and, for flex views, node
 * width and height. detachView restores these and clears the record, so the two are used in pairs
 * with attachView first, since detachView dereferences contentView. The back key never closes the
 * dialog directly; it only reports to the DismissListener.
 */
package com.evdavex.stable.player;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorrobex.third.yoga.YogaValue;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.layout.LayoutBase;

public class FullscreenDialog extends Dialog {
   private View contentView;
   private ViewGroup.LayoutParams originalLayoutParams;
   private ViewGroup originalParent;
   /**
    * -1 means no slot is recorded; it is only used when a parent was recorded as well.
    */
   private int originalIndex = -1;
   /**
    * Holds the activity's requested orientation from before lockOrientation; -1 is
    * SCREEN_ORIENTATION_UNSPECIFIED.
    */
   private int originalOrientation = -1;
   private DismissListener dismissListener;
   private final FlexContainer container;
   private Activity activity;
   // A flex view keeps its size in its own node, which the container sets to fill the dialog; the
   // size it had is put back by detachView.
   private YogaValue originalWidth;
   private YogaValue originalHeight;

   public final void attachView(View view, int orientation) {
      this.lockOrientation(orientation);
      ViewGroup parent = (ViewGroup)view.getParent();
      if (parent != null) {
         // The index is read before removal, so detachView can put the view back in the same slot
         // among its siblings.
         this.originalIndex = parent.indexOfChild(view);
         parent.removeView(view);
         this.originalParent = parent;
      }
      // Saved before it is replaced below with MATCH_PARENT params, so the old size comes back on
      // detach.
      this.originalLayoutParams = view.getLayoutParams();
      if (view instanceof LayoutBase) {
         this.originalWidth = ((LayoutBase)view).getYogaNode().getWidth();
         this.originalHeight = ((LayoutBase)view).getYogaNode().getHeight();
      }
      this.contentView = view;
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.container.addView(view);
   }

   public final void detachView() {
      this.restoreOrientation();
      // The current parent is normally the container. The view is removed first because a view
      // that still has a parent cannot be added to another.
      ViewGroup parent = (ViewGroup)this.contentView.getParent();
      if (parent != null) {
         parent.removeView(this.contentView);
      }
      ViewGroup.LayoutParams params = this.originalLayoutParams;
      if (params != null) {
         this.contentView.setLayoutParams(params);
      }
      ViewGroup parent2 = this.originalParent;
      if (parent2 != null) {
         parent2.addView(this.contentView, this.originalIndex);
      }
      // Only flex views whose size was captured get it back. requestLayout makes the restored node
      // size take effect.
      if (this.contentView instanceof LayoutBase && this.originalWidth != null) {
         ((LayoutBase)this.contentView).restore(this.originalWidth, true, false);
         ((LayoutBase)this.contentView).restore(this.originalHeight, false, false);
         this.contentView.requestLayout();
      }
      // Cleared so that a later attach of a different view starts without stale sizes, parent or
      // index.
      this.originalWidth = null;
      this.originalHeight = null;
      this.contentView = null;
      this.originalIndex = -1;
      this.originalParent = null;
      this.originalLayoutParams = null;
   }

   private void applyCutoutMode(WindowManager.LayoutParams params) {
      // The short-edges cutout mode exists only from API 28, so older devices skip it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }
   }

   public void setDismissListener(DismissListener listener) {
      this.dismissListener = listener;
   }

   /**
    * Does nothing without an activity; otherwise it saves the current request and then applies the
    * given one.
    */
   private void lockOrientation(int value) {
      if (this.activity != null) {
         this.originalOrientation = this.activity.getRequestedOrientation();
         this.activity.setRequestedOrientation(value);
      }

   }

   public FullscreenDialog(Activity activity) {
      super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
      this.activity = activity;
      // The feature must be requested before content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Touches outside never close the dialog; closing goes through the back key and the
      // listener.
      this.setCanceledOnTouchOutside(false);
      this.container = new FlexContainer(activity);
      this.container.setBackgroundColor(Color.BLACK);
   }

   private void restoreOrientation() {
      if (this.activity != null) {
         this.activity.setRequestedOrientation(this.originalOrientation);
      }

   }

   /**
    * Removes decor padding, hides the status and navigation bars with sticky immersive flags, and
    * stretches the window over the screen on a black background. dimAmount is 0 below API 26 and 1
    * from API 26 on.
    */
   private void applyFullscreenWindow() {
      Window window = this.getWindow();
      if (window != null) {
         View decorView = window.getDecorView();
         decorView.setPadding(0, 0, 0, 0);
         decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
         attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
         attributes.gravity = Gravity.FILL;
         attributes.dimAmount = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 0.0F : 1.0F;
         attributes.alpha = 1.0F;
         attributes.format = PixelFormat.TRANSLUCENT;
         this.applyCutoutMode(attributes);
         window.setAttributes(attributes);
         window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
         window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

   }

   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The container becomes the content first, and only then is the window made full screen.
      this.setContentView(this.container);
      this.applyFullscreenWindow();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The down event of back is consumed so the dialog does not cancel itself; the up event
      // calls the dismiss listener, which decides how to close.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
         }

         return true;
      } else {
         return super.onKeyUp(keyCode, event);
      }
   }

   public interface DismissListener {
      void onDismiss();
   }
}
