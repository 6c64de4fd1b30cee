/*
 * A FrameLayout that acts as one page frame and reports its page lifecycle to a WebConfig. Load
 * start, progress, finish, error and f(String) calls go through dispatchEvent to the config, keyed
 * by the frame's pageId, using event codes 0, 1, 2, 3 and 4. Touch listeners live in an
 * EventHandlers registry, which is cleared at each page start and also drives the scroll-to-bottom
 * check. Refresh requests go to a ParentView parent. Once destroy() sets the destroyed flag, the
 * methods that test v() return early with null, false or an empty string. Several loading and
 * navigation methods are empty here; WebViewContainer overrides some of them.
 */
package com.evdavex.stable.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.events.RefreshArgs;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.EventHandlers;
import com.evdavex.stable.frame2.FrameUrlHelper;
import com.evdavex.stable.frame2.ParentView;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.h5.PageState;
import com.evdavex.stable.log.PagePerformance;
import com.evdavex.stable.menu.DoubleTapUtil;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.web2.EmptyMarker;
import com.evdavex.stable.web2.OperationResult;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.UserInput;
import com.uzmap.pkg.uzcore.i;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

public class BaseWebView extends FrameLayout implements
		com.uzmap.pkg.uzcore.a {

    /**
     * Set only by markDestroyed at the end of destroy(). v() reports it, and most accessors check
     * it before using webConfig.
     */
    private boolean destroyed = false;
	/**
	 * Set by b(String). It is returned by k() and z(), used in toString, and passed as the frame
	 * id with every dispatched event.
	 */
	protected String pageId;
	/**
	 * Cleared at page start and set at page finish; e() reports it.
	 */
	private boolean ready;
	/**
	 * Set in a(String, Object) when fireEvent finds no handler and the id passes i.e
	 * (hasViewAppear) or i.a (hasScrollEvent).
	 */
	private boolean hasScrollEvent, hasViewAppear;

	private EventHandlers gestureDetector;

	private com.uzmap.pkg.uzcore.uzmodule.b uzModule;
	private WebViewProvider provider;

	private AbstractRefreshFrame viewCallback;

	private WebConfig webConfig;
	private QueryParams cacheEntry;

	/**
	 * The constructor's type argument. B() tests it against 0, A() against non-zero, I() against 1
	 * and H() against 3.
	 */
	private int viewMode;

	/**
	 * Written by d(String); a() returns it, or an empty string when it is null or the frame is
	 * destroyed.
	 */
	private String currentUrl;



	public int m() {
		return AppEnvironment.pxToDp(getWidth());
	}

	@Override
	public int D() {
		return AppEnvironment.pxToDp(getHeight());
	}

	public PageState n() {
		return pageState;
	};

	@Override
	public void a(PageState state) {
		this.pageState = state;
	}

	public OperationResult o() {
		return null;
	};

	@Override
	public boolean A() {
		return viewMode != 0;
	}

	public boolean q() {
		return false;
	}

	public void g() {

	}

	@Override
	public boolean B() {
		return viewMode == 0;
	}

	@Override
	public boolean H() {
		return viewMode == 3;
	}

	@Override
	public boolean I() {
		return viewMode == 1;
	}

	public int d() {
		return webConfig.getFrameFlags();
	}

	public View J() {
		return this;
	}

	/**
	 * An empty or null id gives the parent view, or this view when detached. A leading "#" strips
	 * the prefix and looks the rest up by tag, so "#menu" searches for "menu". Any other id is
	 * resolved by webConfig.findView.
	 */
	public View a(String idOrTag) {
        if (StringUtils.isEmpty(idOrTag))
        {
            View view = (View) getParent();
            return view == null ? this : view;
        }

        if (idOrTag.startsWith("#"))
        {
            return findViewByTag(idOrTag.substring(1));
        }
        else
        {
            return webConfig.findView(idOrTag);
        }
	}

	public View findViewByTag(String tag) {
		return null;
	}

	/**
	 * Sends event 1 for every progress value. At 100 it also runs the page-finished path, passing
	 * the current URL and whether it is an HTTP URL, so event 2 follows event 1.
	 */
	public void c(int progress) {
		webConfig.onProgressChanged(this, progress);
		dispatchEvent(1, progress, null, null);
		if (100 == progress) {
			String url = a();
			b(url, PathUtils.isHttpUrl(url));
		}
	}

	public String getTitle() {
		return null;
	}

	public void c(String url) {
        // webConfig is null after destroy(), so late error reports are dropped here.
        if (webConfig == null)
        {
            return;
        }

		webConfig.onReceivedError(this, url);
		dispatchEvent(3, -1, url, null);
	}

	/**
	 * Resolves url against the base URL from C() and the widget info; both are null once the frame
	 * is destroyed.
	 */
	@Override
	public String e(String url) {
		return FrameUrlHelper.resolve(C(), url, getWidgetInfo());
	}

	/**
	 * Records the flag that x() reports as true.
	 */
	public void a(String url, int errorCode, CharSequence errorMessage) {
		setScrolled(true);
	};

	public Bitmap getFavicon() {
		return null;
	}

	public int getProgress() {
		return 0;
	}

	public int getContentHeight() {
		return 0;
	}

	/**
	 * Creates the module bridge from the app settings. It must run before page start, module calls
	 * or destroy(), which all dereference uzModule.
	 */
	public void b() {
        AppSettings settings = h();
        boolean enabled = settings.moduleEnabled;
        String feature = settings.getModuleFeature();
        uzModule = new com.uzmap.pkg.uzcore.uzmodule.b(this);
        uzModule.a(enabled, feature);
	}

	public void goBack() {

	}

	public boolean canGoBack() {
		return false;
	}

	public void goForward() {

	}

	public boolean canGoForward() {
		return false;
	}

	public void goBackOrForward(int steps) {

	}

	public boolean canGoBackOrForward(int steps) {
		return false;
	}

	/**
	 * Resets ready and the x() flag, and drops every gesture listener, so the new page has to
	 * register its listeners again. Then it notifies the module bridge and the config and sends
	 * event 0.
	 */
	@Override
	public void a(String url, Bitmap favicon, boolean isReload) {
		setReady(false);
		setScrolled(false);
		gestureDetector.clearListeners();
		uzModule.b();
		webConfig.onPageStarted(this, url, favicon, isReload);
		dispatchEvent(0, 0, null, url);
	}

	/**
	 * Marks the frame ready and sends event 2 with progress 100.
	 */
	@Override
	public void b(String url, boolean isReload) {
		setReady(true);
		webConfig.onPageFinished(this, url, isReload);
		dispatchEvent(2, 100, null, url);
	}

	@Override
	public void g(String p_PageId) {

	}
	public boolean pageUp(boolean top) {
		return false;
	}

	public boolean pageDown(boolean bottom) {
		return false;
	}
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

	}

	public void loadData(String data, String mimeType, String encoding) {

	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {

	}

	public void stopLoading() {

	}

	public void reloadIfNeeded(String url) {
		v();
	}

	/**
	 * An empty or null url is ignored. The "http" prefix check also matches "https". Without
	 * options the request goes to reloadIfNeeded; otherwise any user agent in the options is
	 * applied first, then loadUrl runs.
	 */
	@Override
	public void a(String url, LoadOptions options) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		if (url.startsWith("http")) {
			setHttp(true);
		} else {
			setHttp(false);
		}
		if (options == null) {
			reloadIfNeeded(url);
		} else {
			String value = options.getUserAgent();
			if (value != null) {
				a(value, false);
			}
			loadUrl(url, options);
		}
	}

	/**
	 * Drops every event after destroy. Otherwise the event is forwarded with k() as the frame id.
	 */
	public void dispatchEvent(int eventType, int progress,
							  String errorMessage, String errorUrl) {
		if (v()) {
			return;
		}
		webConfig.onFrameEvent(k(), eventType, progress, errorMessage,
				errorUrl);
	}

	public String getUrl() {
		return null;
	}

	@Override
	public Object a(String methodName, String paramsJson,
				  UZModuleContext moduleContext) {
		return uzModule.a(methodName, paramsJson, moduleContext);
	}

	/**
	 * Only a true isNote sets interceptTouch; a false value never clears a flag that was set
	 * earlier.
	 */
	@Override
	public void a(View view, boolean isNote) {
		this.addView(view);
		if (isNote) {
			this.interceptTouch = isNote;
		}
	}

	/**
	 * Returns false without scrolling once destroyed.
	 */
	@Override
	public boolean b(int x, int y) {
		if (v()) {
			return false;
		}
		super.scrollBy(x, y);
		invalidate();
		return true;
	}

	/**
	 * Only runs when the gesture registry is active. Hitting the bottom edge (clampedY with
	 * scrollY > 0) fires w() at once, skipping the lastScrollY update.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		if (!gestureDetector.isActive()) {
			return;
		}

		this.scrolledToBottom = clampedY && scrollY > 0;

		if (clampedY && scrollY > 0) {
			w();
			return;
		}

		// Example with density 2 (threshold 3 px): content of 500 dp is 1000 px, and a
		// bottomOffset of 40 px gives 960. With a height of 900 and scrollY 70, viewBottom is 970.
		// If lastScrollY was 60, the step of 10 exceeds 3, so w() fires. A step of 2 suppresses it
		// unless viewBottom equals 1000.
		int contentHeight = (int) (getContentHeight() * density);
		int bottomPosition = contentHeight - this.bottomOffset;
		int viewBottom = getHeight() + scrollY;
		boolean shouldCheck = scrollY - this.lastScrollY <= scrollThreshold
				&& viewBottom != contentHeight;
		this.lastScrollY = scrollY;

		if (viewBottom >= bottomPosition && !shouldCheck) {
			w();
		}
	}

	/**
	 * Returns false without scrolling once destroyed.
	 */
	@Override
	public boolean a(int x, int y) {
		if (v()) {
			return false;
		}
		super.scrollTo(x, y);
		invalidate();
		return true;
	}

	// Fires "scrolltobottom" at most once per 260 ms
	@Override
	public void w() {
		if (!gestureDetector.isActive()) {
			return;
		}
		// lastScrollTime is updated on every call, including suppressed ones. Calls at 0, 200 and
		// 400 ms after the previous call therefore never fire, because each gap is 200. The field
		// starts at construction time, so a call within 260 ms of construction is also dropped.
		long currentTime = SystemClock.uptimeMillis();
		long timeDiff = currentTime - this.lastScrollTime;
		this.lastScrollTime = currentTime;
		if (timeDiff > 260) {
			a("scrolltobottom", (Object) null);
		}
	}

	/**
	 * A shown view posts through its own handler. Otherwise the action goes to MainThread, running
	 * immediately when delay is 0 or negative. It always returns true.
	 */
	@Override
	public boolean a(Runnable action, long delay) {

		if (isShown()) {
			postDelayed(action, delay);
		} else {
			if (delay > 0) {
				MainThread.postDelayed(action, delay);
			} else {
				MainThread.runOnMainThread(action);
			}
		}

		return true;
	}

	public AbstractRefreshFrame G() {
		return viewCallback;
	}

	public void a(boolean loading) {

	}

	@Override
	public void a(String value, boolean flag) {

	}

	@Override
	public void a(AbstractRefreshFrame callback) {
		viewCallback = callback;
	}

	/**
	 * The parent must be a ParentView or null; a detached frame ignores the request.
	 */
	@Override
	public void a(RefreshArgs args, boolean enablePullToRefresh) {
        ParentView parent = (ParentView) getParent();
        if (parent != null) {
            parent.setRefreshVisible(args, enablePullToRefresh);
        }
	}

	@Override
	public void i() {
        ParentView parent = (ParentView) getParent();
        if (parent != null) {
            parent.finishRefresh();
        }
	}

	@Override
	public void c() {
        ParentView parent = (ParentView) getParent();
        if (parent != null) {
            parent.startRefresh();
        }
	}

	@Override
	public boolean i(boolean alwaysCallback) {
		if (v()) {
			return false;
		}
		return false;
	}

	@Override
	public boolean j() {
        return DoubleTapUtil.hasDoubleTapChild(this);
	}

	public void reload() {
	}

	@Override
	public void a(QueryParams cacheEntity) {
		this.cacheEntry = cacheEntity;
	}

	/**
	 * Returns null after destroy; otherwise it returns the config's query params, not the entry
	 * stored by a(QueryParams).
	 */
	@Override
	public QueryParams f() {
		if (v()) {
			return null;
		}
		return webConfig.getQueryParams();
	}

	@Override
	public boolean c(boolean alwaysCallback) {
		if (v()) {
			return false;
		}
		return false;
	}

    @Override
    public int l() {
        return webConfig.getFrameIndex();
    }

    public UZWidgetInfo getWidgetInfo() {
        if (v()) {
            return null;
        }
        return webConfig.getAppSettings().getWidgetInfo();
	}

	public void clearCache(boolean b) {

	}

	public String C() {
		if (v()) {
			return null;
		}
		return webConfig.getBaseUrl();
	}

	public void d(boolean pause) {
	}

	public void e(boolean disableScrolling) {

	}

	@Override
	public void f(boolean flag) {

	}

	@Override
	public void g(boolean flag) {

	}

	@Override
	public void h(boolean flag) {

	}

	/**
	 * Final, so subclasses cannot skip setting the flag that v() reports.
	 */
	public final void markDestroyed() {
		destroyed = true;
	}

	@Override
	public boolean v() {
		return destroyed;
	}

	@Override
	public void f(String url) {
		dispatchEvent(4, 0, null, url);
	}

	public boolean s() {
		return canScrollBack;
	}

	@Override
	public boolean x() {
		return loading;
	}

	private boolean canScrollBack;
	private int lastScrollY;
	/**
	 * Starts at construction time, which w() compares against.
	 */
	private long lastScrollTime = SystemClock.uptimeMillis();
	/**
	 * Pixels, converted from the "threshold" event value in dp by setBottomOffset.
	 */
	private int bottomOffset;
	private boolean loading;
	private boolean scrolledToBottom;
	/**
	 * On Lollipop and later the charset is included in the MIME type.
	 */
	public static final String HTML_MIME_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "text/html; charset=UTF-8"
			: "text/html";
	/**
	 * 1.5 dp in pixels, computed once in the static block. Density 2 gives 3; density 3 gives 4.5,
	 * truncated to 4.
	 */
	private static final int scrollThreshold;
	/**
	 * Copied from AppEnvironment when the class loads.
	 */
	private static float density = AppEnvironment.density;
	private boolean interceptTouch;
	private PageState pageState;

    public void b(boolean r1) {
		canScrollBack = r1;
	}

	private void setBottomOffset(int offset) {
		this.bottomOffset = AppEnvironment.dpToPx(offset);
	}

	/**
	 * Writes the flag that x() returns, not a scroll position.
	 */
	private void setScrolled(boolean scrolled) {
		loading = scrolled;
	}

	private void setReady(boolean ready) {
		this.ready = ready;
	}

	static {
		scrollThreshold = (int) (1.5f * density);
	}

    @Override
    public String k() {
        return pageId;
    }

    /**
     * Created lazily on first call and then reused.
     */
    public WebViewProvider y() {
		if (provider == null) {
			provider = new WebViewProvider(this);
		}
		return provider;
	}

	@Override
	public boolean a(UserInput.Action action) {
		return gestureDetector.handleLongPress(action);
	}

	public WebConfig t() {
		return webConfig;
	}

	public void setHttp(boolean ishttp) {

	}

	public final void loadHtml(String baseUrl, String html,
									 String historyUrl) {

	}
	@Override
	public void b(String url) {
		this.pageId = url;
	}

	@Override
	public String z() {
		return k();
	}

    /**
     * Ignored once webConfig is cleared or when the event is already consumed, and it stops when
     * the config takes the listener itself. Names passing i.e replay "viewappear" if one went
     * unhandled earlier. Names passing i.c read "threshold" in dp as the bottom offset.
     */
    @Override
    public void b(TouchEvent e) {
        if (webConfig == null || e.isConsumed()) {
            return;
        }

        if (webConfig.onAddEventListener(e)) {
            return;
        }

        gestureDetector.addListener(e);

        if (i.e(e.name)) {

            if (hasViewAppear) {
                a("viewappear", (Object) null);
            }

        } else if (i.a(e.name)) {

        } else if (i.c(e.name)) {
            setBottomOffset(e.getInt("threshold"));
        }
    }

    @Override
    public void a(TouchEvent e) {

        // A listener the config removes itself never reaches the local registry.
        if (webConfig == null || webConfig.onRemoveEventListener(e)) {
            return;
        }

        gestureDetector.removeEvent(e.name);
    }

    /**
     * Returns true only when a registered handler took the event. Otherwise it remembers the
     * unhandled kind for later listener registration.
     */
    @Override
    public boolean a(String eventId, Object data) {
        if (this.gestureDetector.fireEvent(eventId, data)) {
            return true;
        }

        if (i.e(eventId)) {
            hasViewAppear = true;
        }

        if (i.a(eventId)) {
            hasScrollEvent = true;
        }
        return false;
    }
    /**
     * Reports the parent's edge in pixels, or this view's edge when detached. Only Gravity TOP,
     * LEFT, BOTTOM and RIGHT are matched; any other value, including START or END, gives 0.
     */
    @Override
	public int a(int edge) {
        View view = (View) getParent();
        if (view == null)
        {
            view = this;
        }
        int value = 0;
        if (edge == Gravity.TOP)
        {
            value = view.getTop();
        }
        else if (edge == Gravity.LEFT)
        {
            value = view.getLeft();
        }
        else if (edge == Gravity.BOTTOM)
        {
            value = view.getBottom();
        }
        else if (edge == Gravity.RIGHT)
        {
            value = view.getRight();
        }
        return value;
    }

	/**
	 * type becomes viewMode.
	 */
	public BaseWebView(int type, Context context, WebConfig config) {
		super(context);

		webConfig = config;
		viewMode = type;
		gestureDetector = new EventHandlers(context);
	}


    /**
     * Empty html is ignored. A non-empty url is used as the base URL; otherwise the html is loaded
     * as UTF-8 data.
     */
    @Override
    public void a(String url, String html, String encoding) {
        if (StringUtils.isEmpty(html)) {
            return;
        }

        if (!StringUtils.isEmpty(url)) {
            loadHtml(url, html, null);
        } else {
            loadData(html, HTML_MIME_TYPE, "UTF-8");
        }
	}

	@Override
	public void b(int i2) {

	}

	@Override
	public void a(String js, ValueCallback callback) {

	}

	@Override
	public void a(EmptyMarker mark, String tag) {

	}

	/**
	 * A second call returns at once. The order matters: the view is detached and the module bridge
	 * released before webConfig is nulled, and the destroyed flag is set last.
	 */
	@Override
	public void destroy() {
		if (v()) {
			return;
		}
		gestureDetector.dispose();
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		uzModule.a();
		uzModule = null;
		webConfig = null;
		clearCache(false);
		markDestroyed();
	}

	/**
	 * The gesture registry sees the event only when it has gesture flags. Any exception makes the
	 * event count as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			if (gestureDetector.hasNoGestureFlags()) {
				return super.dispatchTouchEvent(event);
			}

			gestureDetector.handleTouchEvent(event);
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * When interceptTouch is set, events not intercepted are also fed to this view's onTouchEvent,
	 * so the frame sees touches headed for its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (!interceptTouch) {
			return super.onInterceptTouchEvent(ev);
		}

		boolean result = super.onInterceptTouchEvent(ev);

		if (!result) {
			onTouchEvent(ev);
		}

		return result;
	}

	/**
	 * Returns null only after destroy. With nothing stored it returns a new empty QueryParams on
	 * every call.
	 */
	public QueryParams u() {
		if (v()) {
			return null;
		}
		if (cacheEntry == null) {
			return new QueryParams(null);
		}
		return cacheEntry;
	}

	@Override
	public void E() {
		
	}

	@Override
	public void p() {
		
	}

	public void pauseTimers() {

	}

	public void resumeTimers() {

	}

	public void pause() {

	}

	public void clearHistory() {
		
	}

	public PagePerformance r() {
		return null;
	}

	/**
	 * Never returns null.
	 */
	public String a() {
        return v() ? "" : currentUrl != null ? currentUrl : "";
	}

	@Override
	public void d(String url) {
		currentUrl = url;
	}

    @Override
    public boolean e() {
        return ready;
    }

    @Override
	public void a(final View widget,
                  final android.view.ViewGroup.LayoutParams params, String pageId,
                  boolean update, boolean action) {
		if (v()) {
			return;
		}
		webConfig.addChildView(widget, params, pageId, update, action);
	}

	@Override
	public void a(final View child) {
		if (v()) {
			return;
		}
		webConfig.attachView(child);
	}

	@Override
	public AppSettings h() {
		if (v()) {
			return null;
		}
		return webConfig.getAppSettings();
	}

	@Override
	public String toString() {
		return "frame[" + k() + "]@" + Integer.toHexString(hashCode());
	}
}
