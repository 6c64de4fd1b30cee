/*
 * Shows JavaScript error text in a dialog pinned to the top of the screen. The dialog has a red
 * scrolling message area, a close button and a checkbox that suppresses further prompts for the
 * rest of the run. showError builds a new content view and appendError adds lines to it. onCreate
 * installs that view, so showError must run before the first show. show() slides the content down
 * and dismissWithAnimation slides it up before the real dismiss, and the dismissing flag blocks
 * the back key while an animation runs. On dismiss, the checkbox state is copied into the static
 * errorShown, which callers read through isErrorShown.
 */
package com.evdavex.stable.debug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.stable.sheet.AnimationEndListener;
import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.animation2.ViewUtil;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class JsErrorDialog extends Dialog {

	private ErrorContentView contentView;
	/**
	 * Static, so it is shared by all dialogs in the process. It holds the checkbox state from the
	 * last completed dismiss.
	 */
	private static boolean errorShown;
	/**
	 * True while either slide animation runs. onKeyUp ignores back presses during that time.
	 */
	private boolean dismissing;

	public final static boolean isErrorShown() {
		return errorShown;
	}

	public JsErrorDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		// The no-title feature has to be requested before any content is set, so it is requested
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		// The zero dim amount is set only on API 14 and later. The dim flag is cleared on every
		// version, so the screen behind stays undimmed.
		if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			window.setDimAmount(0);
		}
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * backgroundColor fills the title bar and the idle button area, and borderColor is the
	 * button's pressed colour.
	 */
	private int backgroundColor = 0xfff1f1f1, borderColor = 0xffe6e6e6;

	protected StateListDrawable createButtonBackground() {
		int backgroundColor = this.backgroundColor;
		// Four equal colours make each gradient a solid fill.
		int[] normal = { backgroundColor, backgroundColor, backgroundColor,
				backgroundColor };
		int pressedColor = this.borderColor;
		int[] pressed = { pressedColor, pressedColor, pressedColor,
				pressedColor };

		GradientDrawable normalDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, normal);
		GradientDrawable pressedDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, pressed);
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches. The pressed entry therefore comes
		// first, and the empty state set, which matches any state, comes last as the default.
		drawable.addState(
				new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		drawable.addState(new int[] {}, normalDrawable);
		return drawable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A hardware layer is set on the content view so the slide animations run on it.
		ViewUtil.setLayerTypeSafe(contentView, View.LAYER_TYPE_HARDWARE);
		setContentView(contentView, LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private class ErrorContentView extends RelativeLayout {
		public ScrollView scrollView;
		/**
		 * Holds the accumulated error text. Only appendText writes to it.
		 */
		public TextView messageView;
		private CheckBox showAgainBox;

		public ErrorContentView(Context context) {
			super(context);
			setLayoutParams(LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			buildLayout(context);
		}

		private void buildLayout(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams _lp = LayoutParamsFactory.relativeParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			_lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layout.setLayoutParams(_lp);
			addView(layout);

			TextView titleView = new TextView(context);
			FontManager.setTextSize(titleView, 18);
			int padding = UZCoreUtil.dipToPix(5);
			titleView.setPadding(padding, padding, padding, padding);
			titleView.setText("Javascript Error");
			titleView.setTextColor(Color.BLACK);
			titleView.setBackgroundColor(backgroundColor);
			titleView.setGravity(Gravity.CENTER);
			titleView.setLayoutParams(LayoutParamsFactory.linearParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(titleView);

			scrollView = new ScrollView(context);
			LinearLayout.LayoutParams params = LayoutParamsFactory.linearParams(
					ViewGroup.LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(200));
			scrollView.setLayoutParams(params);

			messageView = new TextView(context);
			FontManager.setTextSize(messageView, 15);
			padding = AppEnvironment.dpToPx(10);
			messageView.setPadding(padding, padding, padding, padding);
			messageView.setTextColor(Color.RED);

			scrollView.addView(messageView);
			layout.addView(scrollView);

			FrameLayout bottom = new FrameLayout(context);
			// The bottom bar uses the pressed-state background, so it darkens while touched.
			bottom.setBackground(createButtonBackground());
			params = LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
					AppEnvironment.dpToPx(40));
			layout.addView(bottom);

			TextView textView = new TextView(context);
			FontManager.setTextSize(textView, 18);
			textView.setText(UiStrings.closeLabel);
			padding = UZCoreUtil.dipToPix(10);
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLUE);
            FrameLayout.LayoutParams _params = LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			_params.gravity = Gravity.CENTER;
			textView.setLayoutParams(_params);
			bottom.addView(textView);

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    // Closing goes through the animated dismiss, so the checkbox state is
                    // recorded.
                    dismissWithAnimation();
				}
			});

            showAgainBox = new CheckBox(context);
            showAgainBox.setText("运行期间\n不再提示");
            FontManager.setTextSize(showAgainBox, 12);
            showAgainBox.setGravity(Gravity.CENTER);
            _params = LayoutParamsFactory.createFrameParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The checkbox sits on the left of the bottom bar, over the full-width close label
            // that is centred in the same frame.
            _params.gravity = Gravity.LEFT;
            showAgainBox.setLayoutParams(_params);
            bottom.addView(showAgainBox);

            ImageView dividerView = new ImageView(context);
            dividerView.setBackgroundColor(Color.LTGRAY);
            dividerView.setLayoutParams(LayoutParamsFactory.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            layout.addView(dividerView);
        }

        public boolean isDontShowAgain() {
            return showAgainBox.isChecked();
        }

        public void appendText(String msg) {
			String text = messageView.getText().toString();
			// Each message becomes its own line, added after the existing text.
			text += msg + "\n";
			messageView.setText(text);
			// The scroll is posted so it runs after the view has laid out the new text. Otherwise
			// it would stop at the old bottom.
			post(new Runnable() {

				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

	}

    public void dismissWithAnimation() {
        // Set before the animation starts so back presses during the 150 ms slide are ignored.
        dismissing = true;
        // The content slides up by one full parent height, from Y offset 0 to -1.0.
        Animation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
        anim.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnded() {
                // The Dialog's own dismiss runs only after the content has slid out.
                JsErrorDialog.super.dismiss();
                dismissing = false;
                // With no content view, errorShown falls back to false. Otherwise the checkbox
                // decides, and a toast explains when the prompt will return.
                errorShown = contentView != null ? contentView
                        .isDontShowAgain() : false;
                if (errorShown) {
                    ToastController.showMessage("重启应用或杀掉进程后将再次提示");
                }

            }
        });
        anim.setDuration(150);
        anim.setInterpolator(new DecelerateInterpolator());
        contentView.startAnimation(anim);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on key down. The close is handled on key up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// During either animation the press is swallowed, so no second dismiss starts.
			if (dismissing) {
				return true;
			}
            dismissWithAnimation();
        }
        return super.onKeyUp(keyCode, event);
    }

	public void showError(Context context, String msg) {
		// Each call replaces the content view, so text from an earlier error is discarded.
		contentView = new ErrorContentView(context);
		contentView.appendText(msg);
	}

	public void appendError(String msg) {
		// Empty messages are skipped. A non-empty message requires showError to have run first,
		// because contentView must exist.
		if (StringUtils.isEmpty(msg)) {
			return;
		}
		contentView.appendText(msg);
	}

	@Override
	public void show() {
		super.show();
		// Without a content view the dialog is shown with no entrance animation.
		if (contentView == null) {
			return;
		}
        // The flag is reused here so back is ignored until the 350 ms slide-in ends.
        dismissing = true;
        // The content enters from one parent height above, from Y offset -1.0 to 0.
        Animation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        anim.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnded() {
                dismissing = false;
            }
        });
        anim.setDuration(350);
        contentView.startAnimation(anim);

    }
}
