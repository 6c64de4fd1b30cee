/*
 * A WebView base class that guards loading, navigation and timer calls with a destroyed flag,
 * dropping any exceptions those calls throw. It routes keys, long presses, focus changes and
 * downloads to abstract hooks that subclasses implement. The constructor configures scrollbars,
 * background, layer type and listeners once. The owner must call markDestroyed for the guards to
 * take effect; from then on, guarded calls return without touching the WebView. A paused flag
 * keeps pause and resumeView paired, touch handling claims gestures from the parent until the
 * content reaches an edge, and below Lollipop input connections pass through one reusable
 * DelegatingInputConnection.
 */
package com.evdavex.stable.webview2;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.stable.view.ViewColors;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.UserInput;

import java.util.Map;

public abstract class BaseWebView extends WebView {
        /**
         * From Lollipop on, the charset is folded into the MIME type string; loadHtml also passes
         * UTF-8 as the separate encoding argument.
         */
        public static final String HTML_MIME_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "text/html; charset=UTF-8"
                : "text/html";
        private boolean destroyed = false;
        private boolean paused = false;
        private boolean interceptLongPress = false;
        /**
         * Captured when the view is constructed. getElapsedSeconds measures from here using
         * uptime, which does not advance during deep sleep.
         */
        private long startTime = SystemClock.uptimeMillis();
        /**
         * Set when a key down is swallowed in debug mode and cleared on the next key up, so
         * handleKeyUp runs only for keys whose down was consumed here.
         */
        private boolean keyPending = false;
        /**
         * Created on the first input connection request below Lollipop and retargeted afterwards,
         * so the same wrapper object is handed out each time.
         */
        private DelegatingInputConnection inputConnectionWrapper;


        /**
         * Posts the script to the main thread through JavascriptTask, which picks
         * evaluateJavascript or a javascript: URL. If the view has no context it returns silently,
         * and the callback is never called.
         */
        public void evaluateScript(String script, ValueCallback callback) {
                Context context = getContext();
                if (context == null) {
                        return;
                }
                JavascriptTask task = new JavascriptTask(script, this);
                task.setCallback(callback);
                MainThread.runOnMainThread(task);
        }

        /**
         * Like the other load and navigation wrappers here, does nothing once markDestroyed has
         * been called and discards any exception the WebView throws.
         */
        public final void loadHtml(String baseUrl, String data, String historyUrl) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.loadDataWithBaseURL(baseUrl, data, HTML_MIME_TYPE,
                                "UTF-8", historyUrl);
                } catch (Exception e) {
                }
        }

        @Override
        public final void loadUrl(String url) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.loadUrl(url);
                } catch (Exception e) {
                }
        }

        private final void setupView(Context context, boolean hwAccelerated) {
                setVerticalScrollbarOverlay(true);
                setHorizontalScrollbarOverlay(true);
                setOverScrollMode(OVER_SCROLL_NEVER);
                setBackgroundColor(ViewColors.defaultValue);
                setupFocusAndLayer(hwAccelerated);
                // Download starts go to the subclass's handleDownload through a listener built by
                // DownloadHelper with this view's context.
                DownloadListener listener = DownloadHelper.createListener(context,
                        new DownloadHelper.Callback() {
                                @Override
                                public boolean onDownloadStart(String url, String userAgent,
                                                               String contentDisposition, String mimetype, long contentLenghth) {
                                        return handleDownload(url, userAgent, contentDisposition,
                                                mimetype, contentLenghth);
                                }
                        });
                setDownloadListener(listener);
                // Every long press is first reported to handleAction. Returning true consumes the
                // click, so with interceptLongPress false the WebView's own long-press handling is
                // suppressed. With it true, the event is left to the WebView.
                setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                                handleAction(UserInput.Action.LONG_PRESS);
                                return !isInterceptLongPress();
                        }
                });
        }

        @Override
        public final void loadUrl(String url, Map<String, String> headers) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.loadUrl(url, headers);
                } catch (Exception e) {
                }
        }

        public final void loadData(String data, String mimeType) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.loadData(data, mimeType, "UTF-8");
                } catch (Exception e) {
                }
        }

        public void setInterceptLongPress(boolean intercept) {
                interceptLongPress = intercept;
        }

        /**
         * setupView runs right after super, so listeners and layer settings are in place before a
         * caller can load anything.
         */
        public BaseWebView(Context context, boolean hwAccelerated) {
                super(context);
                setupView(context, hwAccelerated);
        }

        /**
         * In debug mode, focus changes are reported to the subclass. On Lollipop MR1 and older, a
         * view requested as hardware accelerated is switched to a software layer instead; newer
         * versions keep the default layer.
         */
        private void setupFocusAndLayer(boolean hwAccelerated) {
                if (AppEnvironment.debugMode) {
                        setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus) {
                                        onFocusChanged(view, hasFocus);
                                }
                        });
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                        && hwAccelerated) {
                        setLayerType(LAYER_TYPE_SOFTWARE, null);
                }
        }

        public boolean isInterceptLongPress() {
                return interceptLongPress;
        }

        /**
         * Whole seconds since construction, truncated: 125,900 ms elapsed gives 125.
         */
        protected int getElapsedSeconds() {
                int diff = 0;
                long currentTime = SystemClock.uptimeMillis();
                diff = (int) ((currentTime - startTime) / 1000);
                return diff;
        }

        /**
         * Only sets the flag and does not call destroy, so the owner still has to release the
         * WebView separately.
         */
        public final void markDestroyed() {
                destroyed = true;
        }

        protected abstract boolean handleKeyEvent(KeyEvent event);

        protected abstract boolean handleAction(UserInput.Action action);

        protected abstract boolean handleDownload(String url,
                String userAgent, String contentDisposition, String mimetype,
                long contentLength);

        protected abstract void onFocusChanged(View view, boolean hasFocus);

        @Override
        public final void clearCache(boolean includeDiskFiles) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.clearCache(includeDiskFiles);
                } catch (Exception e) {
                }
        }

        protected abstract boolean handleKeyUp(int keyCode);

        /**
         * In debug mode, every key down other than back or menu is consumed and marked pending,
         * and its key up then goes to handleKeyUp. Back and menu go to WebView.onKeyDown for both
         * down and up, bypassing this class's onKeyDown. Otherwise, a focused child gets the event
         * first; with none, the subclass's handleKeyEvent sees downs and ups of non-reserved keys
         * before the default dispatch.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
                int action = event.getAction();
                int keyCode = event.getKeyCode();
                if (AppEnvironment.debugMode) {
                        if (action == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        || keyCode == KeyEvent.KEYCODE_MENU) {
                                        return super.onKeyDown(keyCode, event);
                                } else {
                                        keyPending = true;
                                        return true;
                                }
                        } else if (action == KeyEvent.ACTION_UP) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        || keyCode == KeyEvent.KEYCODE_MENU) {
                                        return super.onKeyDown(keyCode, event);
                                }
                                boolean handled = false;
                                // Only a key up whose down was swallowed here counts; an up
                                // without a pending down goes on to WebView.onKeyDown.
                                if (keyPending) {
                                        // Enter is handled like the D-pad center key
                                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                                        }
                                        handled = handleKeyUp(keyCode);
                                }
                                // Cleared whether or not the key was handled, so the next key must
                                // begin with its own down.
                                keyPending = false;
                                return handled ? true : super.onKeyDown(keyCode,
                                        event);
                        }
                        // Other actions, such as ACTION_MULTIPLE, take the normal dispatch path
                        // even in debug mode.
                        return super.dispatchKeyEvent(event);
                }
                View focusChild = getFocusedChild();
                if (focusChild != null) {
                        return focusChild.dispatchKeyEvent(event);
                }
                if (action == KeyEvent.ACTION_DOWN
                        || action == KeyEvent.ACTION_UP) {
                        if (!UserInput.isReservedKey(keyCode) && handleKeyEvent(event)) {
                                return true;
                        }
                }
                return super.dispatchKeyEvent(event);
        }

        /**
         * Returns the parent's edge coordinate in its own parent's space, or this view's when
         * there is no parent. Gravity is compared for equality, so a combined value such as TOP |
         * LEFT matches no case and yields 0.
         */
        public final int getEdgeOffset(int gravity) {
                View parent = (View) getParent();
                if (parent == null) {
                        parent = this;
                }
                if (gravity == Gravity.TOP) {
                        return parent.getTop();
                }
                if (gravity == Gravity.LEFT) {
                        return parent.getLeft();
                }
                if (gravity == Gravity.BOTTOM) {
                        return parent.getBottom();
                }
                if (gravity == Gravity.RIGHT) {
                        return parent.getRight();
                }
                return 0;
        }

        /**
         * Resumes only a view paused through pause(), so repeated calls do not send onResume
         * twice.
         */
        public void resumeView() {
                if (paused && !isDestroyed()) {
                        paused = false;
                        super.onResume();
                }
        }

        @Override
        public String getOriginalUrl() {
                String url = super.getOriginalUrl();
                return url == null ? "" : url;
        }

        @Override
        public final void goBack() {
                if (isDestroyed()) {
                        return;
                }
                super.goBack();
        }

        @Override
        public final void goForward() {
                if (isDestroyed()) {
                        return;
                }
                super.goForward();
        }

        protected final void requestDisallowIntercept(boolean disallowIntercept) {
                ViewParent parent = getParent();
                if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                }
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                int version = Build.VERSION.SDK_INT;
                InputConnection realConnection = super.onCreateInputConnection(outAttrs);
                if (version >= Build.VERSION_CODES.LOLLIPOP) {
                        return realConnection;
                }
                if (inputConnectionWrapper == null) {
                        inputConnectionWrapper = new DelegatingInputConnection(
                                realConnection);
                } else {
                        inputConnectionWrapper.setTarget(realConnection);
                }
                return inputConnectionWrapper;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent eve) {
                requestDisallowIntercept(true);
                return super.onInterceptTouchEvent(eve);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (AppEnvironment.debugMode) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK && (!handleAction(UserInput.Action.BACK)))
                                || keyCode == KeyEvent.KEYCODE_MENU) {
                                return super.onKeyDown(keyCode, event);
                        }
                        keyPending = true;
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (AppEnvironment.debugMode) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK && (!handleAction(UserInput.Action.BACK)))
                                || keyCode == KeyEvent.KEYCODE_MENU) {
                                return super.onKeyDown(keyCode, event);
                        }
                        boolean handled = false;
                        if (keyPending) {
                                handled = handleKeyUp(keyCode);
                        }
                        keyPending = false;
                        if (handled) {
                                return true;
                        } else {
                                return super.onKeyUp(keyCode, event);
                        }
                }
                return super.onKeyUp(keyCode, event);
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                boolean clampedY) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                if (clampedX || clampedY) {
                        requestDisallowIntercept(false);
                }
        }

        @Override
        protected void onRestoreInstanceState(Parcelable state) {
                if (AppLogger.debugMode) {
                        AppLogger.logAcw(new StringBuilder("Webview onRestoreInstanceState: ").append(state).toString());
                }
        }

        @Override
        protected Parcelable onSaveInstanceState() {
                if (AppLogger.debugMode) {
                        AppLogger.logAcw("Webview onSaveInstanceState.");
                }
                return null;
        }

        /**
         * Calls onPause only on the first pause of a live view, and sets the flag that resumeView
         * checks.
         */
        public void pause() {
                if ((!paused) && (!isDestroyed())) {
                        paused = true;
                        super.onPause();
                }
        }

        @Override
        public final void pauseTimers() {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.pauseTimers();
                } catch (Exception e) {
                }
        }

        @Override
        public final void resumeTimers() {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.resumeTimers();
                } catch (Exception e) {
                }
        }

        @Override
        public final void saveWebArchive(String filename) {
        }

        @Override
        public final void saveWebArchive(String filename, boolean autoname,
                ValueCallback<String> callback) {
        }

        @Override
        public final void setOverScrollMode(int mode) {
                if (isDestroyed()) {
                        return;
                }
                try {
                        super.setOverScrollMode(mode);
                } catch (Exception e) {
                }
        }

        @Override
        public final void stopLoading() {
                if (isDestroyed()) {
                        return;
                }
                super.stopLoading();
        }

        /**
         * Reports only the flag set by markDestroyed, not any internal state of the WebView.
         */
        public final boolean isDestroyed() {
                return destroyed;
        }
}
