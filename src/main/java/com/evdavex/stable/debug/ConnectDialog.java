package com.evdavex.stable.debug;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.uzmap.pkg.uzcore.UZCoreUtil.dipToPix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.animation2.IdGenerator;
import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.animation2.ViewUtil;
import com.evdavex.stable.images.EmbeddedImages;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.menu.ParamsHolder;
import com.evdavex.stable.util.ActivityUtils;

import java.net.URI;

/**
 * The back key is split across two handlers: onKeyDown swallows it, and onKeyUp decides whether to
 * close the panel.
 */
public class ConnectDialog extends Dialog {

    /**
     * Holds the Context given to the constructor; getInstance compares its Activity with the
     * caller's to decide whether to reuse this dialog.
     */
    Context ctx;
    /**
     * Single shared instance. getInstance builds a new one when called with a different Activity.
     */
    private static ConnectDialog instance;
    private int overlayColor = 0xfff1f1f1, borderColor = 0xffe6e6e6;
    private ConnectListener listener;
    private ConnectPanel panel;
    /**
     * Taken once from IdGenerator when the class loads, so every instance shares the same value.
     */
    static final int baseId = IdGenerator.nextId();

    /**
     * Can be called before showLoading has ever run; detach also returns early when the overlay
     * has no parent.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.detach();
        }
    }

    /**
     * The dialog is not dismissed here but at the end of the scale-out animation, about 150 ms
     * later.
     */
    public void closePanel() {
        if (panel != null) {
            panel.animateOut();
        }
    }

    public void connect(String ip, String port) {
        if (!Utils.isIpAddress(ip)) {
            ToastController.showMessage("请输入正确的IP地址");
            return;
        }
        if (!Utils.isDigits(port)) {
            ToastController.showMessage("请输入正确的端口号");
            return;
        }
        String url = "ws://" + ip + ":" + port;
        if (listener != null) {
            listener.onAddressReady(url);
        }
    }

    /**
     * Reuses the cached dialog only while both contexts resolve to the same Activity. A call from
     * another Activity replaces the cache, so the old dialog is no longer reachable through
     * getInstance.
     */
    public static ConnectDialog getInstance(Context context) {
        if (instance == null
                || ActivityUtils.getActivity(instance.ctx) != ActivityUtils.getActivity(context)) {
            instance = new ConnectDialog(context);
        }
        return instance;
    }

    /**
     * Needs a panel already built by showPanel, because panel is used without a null check. The
     * second argument is used as the port, and the same validation as the connect button runs
     * right away.
     */
    public void setAddress(String url, String type) {
        panel.setIp(url);
        panel.setPort(type);
        connect(url, type);
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public interface ConnectListener {
        void onAddressReady(String url);
    }

    /**
     * The transparent window background lets the panel's rounded white background show as the
     * visible card. The dim is set only on API 14 and up, and touches outside the dialog do not
     * cancel it.
     */
    public ConnectDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.ctx = context;
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        if (com.evdavex.stable.util.DeviceInfo.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.4f);
        }
        setCanceledOnTouchOutside(false);
    }

    private void loadSavedAddress() {
        String tcpAddress = DebugAddressStore.getInstance(getContext()).getTcpAddress();
        if (Utils.isEmpty(tcpAddress)) {
            return;
        }
        URI uri = URI.create(tcpAddress);
        panel.setIp(uri.getHost());
        panel.setPort(uri.getPort() + "");
    }

    /**
     * This dialog is passed to the scanner. The scan button calls this right after starting
     * animateOut, so the scanner opens while the dialog scales away.
     */
    private void startScan() {
        // 启动扫码界面
        QrScanner.startScan(ActivityUtils.getActivity(ctx), this);
    }

    /**
     * Builds a new panel on every call. The first panel is attached to the dialog in onCreate; a
     * later panel replaces the dialog content directly.
     */
    public void showPanel() {
        // Computed before panel is overwritten. It is false only the first time, when onCreate
        // will attach the panel on the first show().
        boolean replacing = panel != null;
        panel = new ConnectPanel(getContext());
        // A hardware layer keeps the scale animations from redrawing every child on each frame.
        ViewUtil.setLayerTypeSafe(panel, View.LAYER_TYPE_HARDWARE);
        if (replacing) {
            setContentView(panel, LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Created lazily by showLoading and kept, so repeated calls reuse one overlay.
     */
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show(), so showPanel must have been called before that show,
        // or there is no panel to attach.
        setContentView(panel, LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key-down stops the default dialog cancel from ever firing on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the panel is animating in or out, back is ignored, so a second animateOut
            // cannot start over one already running.
            if (panel != null && panel.isBusy()) {
                return true;
            }
            closePanel();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // super.show() runs first so that, on the first show, onCreate has set the content before
        // the fields are filled and the panel is animated. Without a panel the dialog is shown
        // empty and not animated.
        super.show();
        if (null == panel) {
            return;
        }
        loadSavedAddress();
        panel.animateIn();
    }

    /**
     * A full-size overlay with an 80 dp dark box in the center that holds an indeterminate spinner
     * and a one-line message.
     */
    class LoadingView extends RelativeLayout {

        private LinearLayout box;
        private TextView messageView;
        private ProgressBar spinner;

        /**
         * Removes the overlay only while it is actually shown, meaning it and every ancestor are
         * visible and attached to a window; an overlay that is attached but not shown stays in
         * place.
         */
        public void detach() {
            if (getParent() == null) {
                return;
            }

            if (isShown()) {
                setVisibility(View.INVISIBLE);
                ViewGroup viewGroup = (ViewGroup) getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this);
                }
            }

        }

        /**
         * A null or empty message hides the text, leaving only the spinner; any other text is set
         * and made visible.
         */
        public void setMessage(String text) {
            if (Utils.isEmpty(text)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(text);
                if (!messageView.isShown()) {
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * A clickable overlay consumes touches, so taps do not reach the panel underneath while
         * loading shows.
         */
        public void setTouchable(boolean touchable) {
            setClickable(touchable);
        }

        /**
         * The box is 80 x 80 dp, centered in the overlay, and holds a 25 dp spinner above a
         * single-line message that is cut off with an ellipsis.
         */
        public LoadingView(Context context, Object animator) {
            super(context);
            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            int width = dipToPix(80);
            RelativeLayout.LayoutParams params =
                    LayoutParamsFactory.createSpec(
                            width,
                            width
                    );
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            box.setLayoutParams(params);
            addView(this.box);
            // Both gradient stops are the same color, so the box fill is a uniform translucent
            // black.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xb4000000, 0xb4000000});
            // GradientDrawable takes the radius in pixels, so this 10 is not scaled by screen
            // density.
            gd.setCornerRadius(10);
            box.setBackground(gd);
            int padding = dipToPix(5);
            box.setPadding(padding, padding, padding, padding);

            spinner = new ProgressBar(context);

            spinner.setIndeterminate(true);
            int spinnerSize = dipToPix(25);
            LinearLayout.LayoutParams spinnerParams = LayoutParamsFactory.createLinearParams(spinnerSize, spinnerSize);
            spinnerParams.gravity = Gravity.CENTER;
            spinnerParams.bottomMargin = dipToPix(5);
            spinner.setLayoutParams(
                    spinnerParams
            );
            spinner.setMinimumHeight(10);
            box.addView(spinner);
            messageView = new TextView(context);
            LinearLayout.LayoutParams tvParams = LayoutParamsFactory.createLinearParams(MATCH_PARENT, WRAP_CONTENT);
            tvParams.topMargin = dipToPix(5);
            messageView.setLayoutParams(tvParams);
            messageView.setTextColor(Color.WHITE);
            FontManager.setTextSize(messageView, 14);
            messageView.setGravity(Gravity.CENTER);
            messageView.setSingleLine(true);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            box.addView(messageView);

        }

        /**
         * If the overlay is already attached, it is only raised above its siblings. Otherwise it
         * is made visible and added over the whole dialog content, on top of the panel.
         */
        public void attachToDialog() {
            if (getParent() != null) {
                bringToFront();
                return;
            }
            setVisibility(View.VISIBLE);
            ConnectDialog.this.addContentView(this,
                    LayoutParamsFactory.sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Each call turns touch blocking back on, updates the message and makes sure the overlay is on
     * top.
     */
    public void showLoading(String msg) {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext(), null);
        }
        loadingView.setTouchable(true);
        loadingView.setMessage(msg);
        loadingView.attachToDialog();
    }

    /**
     * The form card: a title, a close icon, IP and port fields, and a row with scan and connect
     * buttons. Both of its animations toggle busy.
     */
    private class ConnectPanel extends RelativeLayout {
        public EditText ipInput;
        public EditText portInput;

        /**
         * True from the start of animateIn or animateOut until that animation's end callback runs.
         */
        public boolean busy;

        /**
         * The first argument is used as the corner radius in dp, not as padding; for example, 20
         * gives a radius of dipToPix(20).
         */
        private PaintDrawable createRoundedBackground(int padding, int color) {

            int actualPadding = dipToPix(padding);
            PaintDrawable paintDrawable = new PaintDrawable(color);
            paintDrawable.setCornerRadius(actualPadding);
            return paintDrawable;
        }

        /**
         * Scales the panel from full size to nothing about the parent's center over 150 ms. The
         * end callback does the teardown, so the dialog stays up until the animation finishes.
         */
        public void animateOut() {
            busy = true;
            Animation anim = new ScaleAnimation(
                    1.0f, 0.0f,
                    1.0f, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideLoading();
                            com.uzmap.pkg.uzcore.UZCoreUtil.hideSoftKeyboard(ConnectPanel.this.getContext(), ConnectPanel.this);
                            dismiss();
                            busy = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }
            );
            anim.setDuration(150);
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }


        /**
         * A RoundRectShape with a 2 px inset on every side and matching inner radii draws only a 2
         * px ring, giving an outlined pill with a 23 dp corner radius.
         */
        private ShapeDrawable createButtonBackground() {
            int radius = dipToPix(23);

            float[] radi = new float[]{radius, radius, radius, radius, radius
                    , radius, radius, radius};
            RectF inset = new RectF(2, 2, 2, 2);
            float[] inner = new float[]{radius, radius, radius, radius, radius
                    , radius, radius, radius};
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radi, inset, inner));
            shapeDrawable.getPaint().setColor(0xff60606d);
            return shapeDrawable;
        }

        public void setPort(String port) {
            portInput.setText(port);
        }

        /**
         * Children are placed with BELOW rules that refer to view ids, so each id is assigned
         * before a later view's rule uses it. The order is title, ip field, port field, then the
         * button row.
         */
        private void buildLayout(Context context) {
            RelativeLayout content = new RelativeLayout(context);
            ParamsHolder.LayoutParams layoutParams = LayoutParamsFactory.createSpec(MATCH_PARENT, WRAP_CONTENT);
            content.setPadding(dipToPix(15), dipToPix(24), dipToPix(15), dipToPix(24));
            content.setBackground(createRoundedBackground(20, Color.WHITE));
            content.setLayoutParams(layoutParams);
            addView(content);
            TextView titleView = new TextView(context);
            titleView.setId(IdGenerator.nextId());
            titleView.setText("WIFI真机同步配置");
            FontManager.setTextSize(titleView, 18);
            titleView.setTextColor(0xff1c1c28);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleView.setLayoutParams(titleParams);
            content.addView(titleView);
            ImageView close = new ImageView(context);
            RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            close.setLayoutParams(closeParam);
            content.addView(close);
            close.setImageDrawable(EmbeddedImages.mediaIconLarge());
            // The close icon only animates out; it does not call connect.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut();
                }
            });
            ipInput = new EditText(context);
            ipInput.setId(IdGenerator.nextId());
            FontManager.setTextSize(ipInput, 15);
            ipInput.setHint("请输入开发工具中展示的IP地址");
            ipInput.setPadding(dipToPix(20), dipToPix(14), dipToPix(20), dipToPix(14));
            ipInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ipInput.setTextColor(0xff1c1c28);
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            inputParams.topMargin = dipToPix(24);
            inputParams.addRule(RelativeLayout.BELOW, titleView.getId());
            ipInput.setLayoutParams(inputParams);
            content.addView(ipInput);
            ipInput.setBackground(createRoundedBackground(12, 0xfff5f6f7));

            portInput = new EditText(context);
            portInput.setId(IdGenerator.nextId());
            // The number input type brings up a numeric keyboard, but connect still checks the
            // text with isDigits.
            portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            FontManager.setTextSize(portInput, 15);
            portInput.setHint("请输入开发工具中展示的端口");
            portInput.setPadding(dipToPix(20), dipToPix(14), dipToPix(20), dipToPix(14));
            portInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            portInput.setTextColor(0xff1c1c28);
            inputParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            inputParams.topMargin = dipToPix(12);
            inputParams.addRule(RelativeLayout.BELOW, ipInput.getId());
            inputParams.topMargin = dipToPix(10);
            portInput.setLayoutParams(inputParams);
            content.addView(portInput);

            portInput.setBackground(createRoundedBackground(12, 0xfff5f6f7));

            LinearLayout buttonLay = new LinearLayout(context);
            buttonLay.setOrientation(LinearLayout.HORIZONTAL);
            inputParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            inputParams.addRule(RelativeLayout.BELOW, portInput.getId());
            inputParams.topMargin = dipToPix(30);
            buttonLay.setLayoutParams(inputParams);
            content.addView(buttonLay);

            TextView left = new TextView(context);
            FontManager.setTextSize(left, 16);
            left.setText("扫一扫");
            left.setTextColor(0xff1c1c28);
            left.setBackground(createButtonBackground());
            // Both buttons get weight 1, so they split the row evenly; the connect button also has
            // an 11 dp left margin.
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, dipToPix(46));
            buttonLayoutParams.weight = 1;
            left.setGravity(Gravity.CENTER);
            left.setLayoutParams(buttonLayoutParams);
            buttonLay.addView(left);
            // Starts the scale-out and then opens the scanner right away, without waiting for the
            // animation to end.
            left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut();
                    startScan();
                }
            });
            TextView right = new TextView(context);
            FontManager.setTextSize(right, 16);
            right.setText("连接");
            right.setGravity(Gravity.CENTER);
            right.setTextColor(Color.WHITE);
            right.setBackground(createRoundedBackground(23, 0xffff6759));
            buttonLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, dipToPix(46));
            buttonLayoutParams.leftMargin = dipToPix(11);
            buttonLayoutParams.weight = 1;
            right.setLayoutParams(buttonLayoutParams);
            buttonLay.addView(right);
            right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // connect runs first, so a valid address reaches the listener before the panel
                    // scales out. With invalid input the toast shows and the panel still closes.
                    outer().connect(ipInput.getText().toString(), portInput.getText().toString());
                    animateOut();
                }
            });
        }

        public void setIp(String tcpAddress) {
            ipInput.setText(tcpAddress);
        }

        public ConnectPanel(Context context) {
            super(context);
            buildLayout(context);
        }

        public boolean isBusy() {
            return busy;
        }

        /**
         * Scales the panel from nothing to full size about the parent's center over 250 ms. No
         * interpolator is set here, so the Animation default is used.
         */
        public void animateIn() {
            busy = true;
            Animation anim = new ScaleAnimation(
                    0.0f, 1.0f,
                    0.0f, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            busy = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }
            );
            anim.setDuration(250);
            startAnimation(anim);
        }


        /**
         * Gives the click listeners a name for the enclosing dialog, since inside an anonymous
         * OnClickListener "this" is the listener.
         */
        final ConnectDialog outer() {
            return ConnectDialog.this;
        }
    }
}
