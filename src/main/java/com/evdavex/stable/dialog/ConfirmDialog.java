/*
 * Builds a modal dialog with a rounded white window that holds an optional title, a message in a
 * scroll view or a single text field, and up to three buttons along the bottom.
 * ConfirmDialogBuilder collects texts, listeners, colours and a corner radius in dp. Its create()
 * method builds a ConfirmDialogLayout, hides the parts that were not configured, reshapes the
 * corners of the buttons that remain, and installs the layout at 85% of the screen width. The
 * dialog keeps that layout so the input accessors and dismiss can reach the text field. Each
 * button click dismisses the dialog first and then calls its listener.
 */
package com.evdavex.stable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.util.KeyboardHelper;
import com.evdavex.stable.web.ScreenMetrics;

public class ConfirmDialog extends Dialog {

  /**
   * Assigned only by ConfirmDialogBuilder.create, the only caller of the private constructor, just
   * before it returns the dialog; dismiss, getInputText and getInputView all dereference it.
   */
  private ConfirmDialogLayout contentLayout;

  private ConfirmDialog(Context context, float radius) {
    super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    // Must run before setContentView, which create calls later; the window feature cannot be
    // requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The white window background is rounded on all four corners with the same dp radius the
    // buttons use, so the bottom buttons line up with its curve.
    getWindow().setBackgroundDrawable(roundedDrawable(radius));
    // create overrides this right away with the builder's cancelable flag.
    setCanceledOnTouchOutside(false);
  }

  public static float dpToPxFloat(float dp) {
    return ScreenMetrics.dpToPx(dp);
  }

  /**
   * The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
   * the last pair is set here and only the bottom-left corner is rounded; the negative button, the
   * leftmost in the row, uses it.
   */
  private static StateListDrawable roundedStateBackground(float radius) {
    float radiusPx = dpToPxFloat(radius);
    return createStateBackground(new float[] { 0, 0, 0, 0, 0, 0, radiusPx, radiusPx });
  }

  private void reportInput() {
    // Hides the soft keyboard that belongs to the input field; dismiss calls this only in input
    // mode.
    KeyboardHelper.getInstance(getContext()).hideKeyboard(getInputView());
  }

  /**
   * With rounded false every radius is zero, which gives the square middle (neutral) button; with
   * true both bottom corners are rounded, for a button that is alone in the row.
   */
  private static StateListDrawable bottomRoundedStateBackground(boolean rounded, float dpValue) {
    float radiusPx = rounded ? dpToPxFloat(dpValue) : 0;
    return createStateBackground(new float[] { 0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx });
  }

  /**
   * Used as the input field's background: a fixed light grey fill with only the bottom corners
   * rounded when rounded is true.
   */
  private static Drawable bottomRoundedDrawable(boolean rounded, float dpValue) {
    float cornerPx = rounded ? dpValue : 0;
    float[] corners = { 0, 0, 0, 0, cornerPx, cornerPx, cornerPx, cornerPx };
    PaintDrawable drawable = new PaintDrawable(0xFFF7F7F7);
    drawable.setCornerRadii(corners);
    return drawable;
  }

  public static int dialogWidth() {
    // For example, a screen width of 1080 gives Math.round(918.0) = 918.
    return Math.round(ScreenMetrics.screenWidth * 0.85f);
  }

  public final String getInputText() {
    // Returns an empty string unless the layout is in input mode.
    return contentLayout.getInputText();
  }

  static void disableAllCaps(Button button) {
    // setAllCaps exists only from API 14 (ICE_CREAM_SANDWICH), so on older devices and for a null
    // button nothing happens.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && button != null) {
      button.setAllCaps(false);
    }
  }

  public static int dpToPx(int dp) {
    return ScreenMetrics.dpToPx(dp);
  }

  public final EditText getInputView() {
    return contentLayout.getInputView();
  }

  /**
   * Every button background is built here: white normally and a light grey fill while pressed,
   * both with the same corners.
   */
  private static StateListDrawable createStateBackground(float[] radii) {
    PaintDrawable normalDrawable = new PaintDrawable(Color.WHITE);
    normalDrawable.setCornerRadii(radii);
    PaintDrawable pressedDrawable = new PaintDrawable(0xFFEAEAEA);
    pressedDrawable.setCornerRadii(radii);
    StateListDrawable selector = new StateListDrawable();
    // The pressed state must be added first, because StateListDrawable uses the first entry that
    // matches; the empty state set below matches every state and would hide the pressed look if it
    // came first.
    selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
    selector.addState(new int[] { }, normalDrawable);
    return selector;
  }

  /**
   * Only the bottom-right pair is set, which fits the positive button at the right end of the row.
   */
  private static StateListDrawable bottomRightRoundedStateBackground(float dpValue) {
    float radiusPx = dpToPxFloat(dpValue);
    return createStateBackground(new float[] { 0, 0, 0, 0, radiusPx, radiusPx, 0, 0 });
  }

  static Drawable roundedDrawable(float dpValue) {
    float radiusPx = dpToPxFloat(dpValue);
    float[] corners = { radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx };
    PaintDrawable drawable = new PaintDrawable(Color.WHITE);
    drawable.setCornerRadii(corners);
    return drawable;
  }

  @Override
  public void dismiss() {
    // The keyboard is hidden before super.dismiss, while the input field is still attached to the
    // window.
    if (contentLayout.isInputMode()) {
      reportInput();
    }
    super.dismiss();
  }

  /**
   * Holds the dialog's view tree; create in the builder reads and sets its private views directly,
   * which Java allows inside the same outer class.
   */
  private static class ConfirmDialogLayout extends LinearLayout {

    public void setCustomView(View view) {
      // Removing every child drops both the message scroll view and the input field, so a custom
      // view replaces them and keeps a 5 dp margin on each side.
      contentContainer.removeAllViews();
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      int margin = dpToPx(5);
      params.setMargins(margin, margin, margin, margin);
      view.setLayoutParams(params);
      contentContainer.addView(view);
    }

    public String getInputText() {
      return inputMode ? inputView.getText().toString() : "";
    }

    public boolean isInputMode() {
      return inputMode;
    }

    public EditText getInputView() {
      return inputView;
    }

    /**
     * Builds, top to bottom: the title, a content container holding the scrolling message and the
     * hidden input, a 1 px divider, then a row with negative, left divider, neutral, right divider
     * and positive. The text defaults set here are replaced by create when the builder has values.
     */
    private void buildLayout(Context context, float radius) {
      LinearLayout innerLayout = new LinearLayout(context);
      innerLayout.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      innerParams.gravity = Gravity.CENTER;
      innerParams.topMargin = dpToPx(15);
      innerLayout.setLayoutParams(innerParams);
      addView(innerLayout);

      // title
      titleView = new TextView(context);
      titleView.setTextColor(0xFF111111);
      FontManager.setFontWeight(titleView, 500);
      FontManager.setTextSize(titleView, 16.0f);
      titleView.setText(com.evdavex.stable.appcontext.UiStrings.alertTitle);
      ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      int margin = dpToPx(5);
      titleParams.setMargins(margin, margin, margin, margin);
      titleView.setLayoutParams(titleParams);
      innerLayout.addView(titleView);

      // content
      contentContainer = new LinearLayout(context);
      // The 45 dp minimum keeps the content area visible even when the message is empty.
      contentContainer.setMinimumHeight(dpToPx(45));
      LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      contentParams.gravity = Gravity.CENTER;
      contentParams.bottomMargin = dpToPx(10);
      contentContainer.setLayoutParams(contentParams);
      innerLayout.addView(contentContainer);

      int padding = dpToPx(5);
      int sideMargin = dpToPx(15);
      messageView = new TextView(context);
      messageView.setTextColor(0xFF111111);
      FontManager.setTextSize(messageView, 14.0f);
      messageView.setPadding(padding, padding, padding, padding);
      scrollView = new ScrollView(context);
      // FrameLayout params are used because ScrollView lays out its single child as a FrameLayout
      // does.
      FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      messageView.setLayoutParams(scrollParams);
      scrollView.addView(messageView);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.leftMargin = sideMargin;
      layoutParams.rightMargin = sideMargin;
      scrollView.setLayoutParams(layoutParams);
      contentContainer.addView(scrollView);

      // input
      inputView = new EditText(context);
      inputView.setBackground(bottomRoundedDrawable(true, radius));
      inputView.setTextColor(0xFF111111);
      FontManager.setTextSize(inputView, 14.0f);
      inputView.setText("");
      inputView.setPadding(padding, padding, padding, padding);
      LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      inputLayoutParams.leftMargin = sideMargin;
      inputLayoutParams.rightMargin = sideMargin;
      inputView.setLayoutParams(inputLayoutParams);
      // Starts hidden so that it agrees with the initial inputMode value of false that
      // setInputMode compares against.
      inputView.setVisibility(View.GONE);
      contentContainer.addView(inputView);

      // divider
      View divider = new View(context);
      divider.setBackgroundColor(0xFFF0F0F0);
      divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
      innerLayout.addView(divider);

      // Buttons
      LinearLayout buttonLayout = new LinearLayout(context);
      buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
      // The row is at least 30 dp high even if the button text is small.
      buttonLayout.setMinimumHeight(dpToPx(30));
      LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      buttonLayout.setLayoutParams(buttonLayoutParams);
      innerLayout.addView(buttonLayout);

      // Negative button
      negativeButton = new Button(context);
      negativeButton.setBackground(roundedStateBackground(radius));
      negativeButton.setTextColor(Color.BLACK);
      FontManager.setTextSize(negativeButton, 16.0f);
      negativeButton.setText(com.evdavex.stable.appcontext.UiStrings.cancelAction);
      disableAllCaps(negativeButton);
      LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Each visible button gets weight 1 in the horizontal row, so the buttons that remain split
      // its width evenly.
      negativeLayoutParams.weight = 1.0f;
      negativeButton.setLayoutParams(negativeLayoutParams);
      buttonLayout.addView(negativeButton);

      // Divider between buttons
      dividerLeft = new View(context);
      dividerLeft.setBackgroundColor(0xFFF0F0F0);
      LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
      dividerLeft.setLayoutParams(dividerLayoutParams);
      buttonLayout.addView(dividerLeft);

      // Neutral button
      neutralButton = new Button(context);
      // The middle button starts with square corners; it is only ever shown with buttons on both
      // sides.
      neutralButton.setBackground(bottomRoundedStateBackground(false, radius));
      neutralButton.setTextColor(0xFF0A998C);
      FontManager.setTextSize(neutralButton, 16.0f);
      neutralButton.setText(com.evdavex.stable.appcontext.UiStrings.ignoreLabel);
      disableAllCaps(neutralButton);
      LinearLayout.LayoutParams neutralLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      neutralLayoutParams.weight = 1.0f;
      neutralButton.setLayoutParams(neutralLayoutParams);
      buttonLayout.addView(neutralButton);

      // Divider between buttons
      dividerRight = new View(context);
      dividerRight.setBackgroundColor(0xFFF0F0F0);
      LinearLayout.LayoutParams dividerRightParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
      dividerRight.setLayoutParams(dividerRightParams);
      buttonLayout.addView(dividerRight);

      // Positive button
      positiveButton = new Button(context);
      positiveButton.setBackground(bottomRightRoundedStateBackground(radius));
      positiveButton.setTextColor(0xFF576B95);
      FontManager.setTextSize(positiveButton, 16.0f);
      positiveButton.setText(com.evdavex.stable.appcontext.UiStrings.okAction);
      disableAllCaps(positiveButton);
      LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      positiveLayoutParams.weight = 1.0f;
      positiveButton.setLayoutParams(positiveLayoutParams);
      buttonLayout.addView(positiveButton);
    }

    private ConfirmDialogLayout(Context context, float radius) {
      super(context);
      setOrientation(LinearLayout.VERTICAL);
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      buildLayout(context, radius);
    }

    public void setInputMode(boolean inputMode, String hint) {
      // When the mode does not change, only the hint is updated. The input starts hidden, which
      // matches the initial false mode.
      if (this.inputMode == inputMode) {
        inputView.setHint(hint);
        return;
      }
      this.inputMode = inputMode;
      if (inputMode) {
        scrollView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        inputView.setHint(hint);
      } else {
        scrollView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
      }
    }

    /**
     * False until setInputMode switches it; getInputText and dismiss read it.
     */
    private boolean inputMode;
    private TextView titleView;
    private TextView messageView;
    private View dividerLeft;
    private View dividerRight;
    private LinearLayout contentContainer;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private ScrollView scrollView;
    private EditText inputView;

    public void setInputText(String text) {
      inputView.setText(text);
    }
  }

  public static class ConfirmDialogBuilder {
    private DialogInterface.OnClickListener positiveListener;
    /**
     * Controls both back-key cancelling and touch-outside cancelling, and defaults to true.
     */
    private boolean cancelable = true;
    private Context context;
    private String negativeText;
    private View customView;
    private String positiveText;
    private String message;
    private String neutralText;
    /**
     * Applied to the message text only when a message is set.
     */
    private int messageGravity = Gravity.LEFT;

    private String inputText;
    public String inputHint;
    public boolean inputMode;

    public int negativeTextColor = Color.BLACK;
    public int positiveTextColor = 0xFF576B95;
    private int titleGravity = Gravity.CENTER;

    private String title;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Corner radius in dp, shared by the window background and the button backgrounds; it defaults
     * to 3.
     */
    public float radius = 3f;

    /**
     * Each call builds a new dialog and layout from the builder's current values, so one builder
     * can produce several dialogs.
     */
    public final ConfirmDialog create() {
      ConfirmDialog dialog = new ConfirmDialog(context, radius);
      dialog.setCancelable(cancelable);
      dialog.setCanceledOnTouchOutside(cancelable);
      // The layout is built with the same radius, so the window and its buttons have matching
      // corners.
      ConfirmDialogLayout layout = new ConfirmDialogLayout(context, radius);

      // Without a title the title view is removed from layout, so the content moves up.
      if (title == null) {
        layout.titleView.setVisibility(View.GONE);
      } else {
        layout.titleView.setText(title);
        layout.titleView.setGravity(titleGravity);
      }

      // The neutral button and its left divider appear only when all three button texts are set.
      // For example, with positive "OK" and negative "Cancel" but no neutral text, the row shows
      // negative, right divider and positive.
      if (neutralText == null || positiveText == null || negativeText == null) {
        layout.neutralButton.setVisibility(View.GONE);
        layout.dividerLeft.setVisibility(View.GONE);
      } else {
        layout.positiveButton.setText(positiveText);
        layout.positiveButton.setTextColor(positiveTextColor);
        layout.neutralButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed, with the keyboard hidden in input mode; getInputText still reads the kept
            // text field.
            dialog.dismiss();
            if (neutralListener != null) {
              neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
          }
        });
      }

      // With no positive text the negative button is alone in the row, because the neutral button
      // also needs a positive text, so it gets both bottom corners rounded.
      if (positiveText == null) {
        layout.positiveButton.setVisibility(View.GONE);
        layout.dividerRight.setVisibility(View.GONE);
        layout.negativeButton.setBackground(bottomRoundedStateBackground(true, radius));
      } else {
        layout.positiveButton.setText(positiveText);
        layout.positiveButton.setTextColor(positiveTextColor);
        layout.positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if (positiveListener != null) {
              positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
          }
        });
      }

      // Likewise, with no negative text the positive button is alone and takes the fully rounded
      // bottom.
      if (negativeText == null) {
        layout.negativeButton.setVisibility(View.GONE);
        layout.dividerRight.setVisibility(View.GONE);
        layout.positiveButton.setBackground(bottomRoundedStateBackground(true, radius));
      } else {
        layout.negativeButton.setText(negativeText);
        layout.negativeButton.setTextColor(negativeTextColor);
        layout.negativeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if (negativeListener != null) {
              negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
          }
        });
      }

      // The neutral text is applied separately, so the label shows only when the all-three
      // condition above kept the button visible.
      if (neutralText != null) {
        layout.neutralButton.setText(neutralText);
      }

      // A null message leaves the message view empty, and the 45 dp minimum still reserves space
      // for it.
      if (message != null) {
        layout.messageView.setText(message);
        layout.messageView.setGravity(messageGravity);
      }

      if (customView != null) {
        layout.setCustomView(customView);
      }

      // This runs after any custom view is set, and it runs even when inputMode is false: the
      // layout then only updates the hint on the hidden field.
      layout.setInputMode(inputMode, inputHint);
      if (inputText != null) {
        layout.setInputText(inputText);
      }

      // The content width is fixed at dialogWidth() while the height wraps the content;
      // setContentView comes after the feature request made in the constructor.
      dialog.setContentView(layout, new ViewGroup.LayoutParams(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
      dialog.contentLayout = layout;
      return dialog;
    }

    public ConfirmDialogBuilder setNegativeTextColor(int color) {
      negativeTextColor = color;
      return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public ConfirmDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
      neutralText = text;
      neutralListener = listener;
      return this;
    }

    public ConfirmDialogBuilder setPositiveTextColor(int color) {
      positiveTextColor = color;
      return this;
    }

    public ConfirmDialogBuilder setInputMode(boolean enabled, String hint) {
      inputMode = enabled;
      inputHint = hint;
      return this;
    }

    public ConfirmDialogBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public ConfirmDialogBuilder setInputText(String text) {
      inputText = text;
      return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
      this.message = message;
      return this;
    }

    public ConfirmDialogBuilder setMessageGravity(int gravity) {
      messageGravity = gravity;
      return this;
    }

    public ConfirmDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    public ConfirmDialogBuilder setRadius(float value) {
      radius = value;
      return this;
    }

    public ConfirmDialogBuilder(Context context) {
      this.context = context;
    }
  }
}
