package com.evdavex.stable.debug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.menu.ImageLoader;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.widget3.BaseFloatView;
import com.evdavex.stable.widget3.BitmapLoader;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.net.URI;

import org.json.JSONArray;

/**
 * Floating debug icon kept in the activity window; a singleton, owned by the activity passed to
 * getInstance until that activity is destroyed. Implements Runnable so it can post itself to slide
 * against a screen edge after idle time.
 */
public class DebugFloatView extends BaseFloatView implements Runnable {
	private static DebugFloatView instance;
	/**
	 * Image paths for the connected (wifiAddress) and not-connected (fallbackAddress) icon.
	 * setIndicator swaps images only when both are non-empty, and run() fades instead of tucking
	 * when both are empty.
	 */
	private String wifiAddress;
	private String fallbackAddress;
	private ConnectionListener listener;

    public interface ConnectionListener {
        void onConnectionChanged(int code, String ip, String port);
    }

	/**
	 * Idle time in ms before run() snaps the icon. setIcon replaces any value of 2000 or less with
	 * 5000.
	 */
	private int hideDelay = 5000;

	private Activity activity;
	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private int iconWidth = 0;
	private int iconHeight = 0;
    /**
     * Distance in dips that run() pushes the icon past the screen edge. It is converted with
     * dipToPix each time.
     */
    private int edgeOffset = 0;
	private boolean attached;
    /**
     * Side the icon last snapped to. It starts true to match the initial x, which puts the icon
     * flush with the right edge.
     */
    private boolean atRightEdge = true;
	/**
	 * Raw pointer position of the latest touch event with the status bar height removed from Y.
	 * moveToTouch centres the icon on it.
	 */
	private float downX;
	private float downY;
	/**
	 * Pointer position inside the view at ACTION_DOWN, used as the origin for the drag threshold
	 * and reset to 0 on release.
	 */
	private float touchX;
    private float touchY;
	private long downTime;
	private int touchSlop;// 触发滑动的最小距离
	private int statusBarHeight;// 状态栏高度
	private boolean moved;// 是否发生滑动
	private DisplayMetrics metrics;
    private boolean wasConnected = false;
	private int scaleMode = 3;
	private String moduleName;

	private DebugFloatView(Activity activity) {
		super(activity);
		this.activity = activity;

		statusBarHeight = ScreenBars.getStatusBarHeight(activity);
		// Integer division comes first, so a scaled slop of 24 gives 24 / 3 * 2 = 16 pixels, and
		// any slop below 3 gives 0.
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() / 3 * 2;
		iconWidth = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		iconHeight = iconWidth;

		windowManager = activity.getWindowManager();
		metrics = new DisplayMetrics();
		// These metrics are read once here. All later edge positions use this width and height.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the small icon window
		// reach the activity behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.height = iconHeight;
		layoutParams.width = iconWidth;
		layoutParams.alpha = 1f;
		layoutParams.format = PixelFormat.TRANSPARENT;
        // 位置大小设置
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner. The icon starts
		// flush with the right edge, halfway down the screen.
		layoutParams.x = metrics.widthPixels - iconWidth;
		layoutParams.y = metrics.heightPixels / 2;
		layoutParams.windowAnimations = android.R.anim.fade_out;
		// Both image paths are still empty here, so this only disables the view.
		setIndicator(false);

		registerListener();
	}

	/**
	 * 监听调试状态，回调给js代码
	 */
	private void registerListener() {
		setListener(new DebugFloatView.ConnectionListener() {
            @Override
			public void onConnectionChanged(int code, String ip, String port) {
				JsonBuilder builder = new JsonBuilder();
                builder.put("ip", ip);
                builder.put("port", port);
				if (code == 1) {
					builder.put("connected", true);
				} else
				{
					// After a failure, if connectDebug supplied ips and a port, the next entry
					// after the failed ip is tried. With ips [a, b, c], a failure on a connects to
					// b, a failure on b connects to c, and a failure on c tries nothing more. An
					// ip missing from the list counts as index 0, so the next attempt goes to the
					// second entry.
					if (ipArray != null && ipArray.length() > 0 && !StringUtils.isEmpty(DebugFloatView.this.port)) {
						int index = 0;
						while (index < ipArray.length() && !StringUtils.equals(ipArray.optString(index), ip)) {
							index++;
						}
						if (index == ipArray.length()) {
							// 地址不在列表中，从第一个开始
							index = 0;
						}
						if (index != ipArray.length() - 1) {
							//类似一个轮训，debug连接不上尝试去连接另一个地址
							String url = "ws://" + ipArray.optString(index + 1) + ":" + port;
							connectTo(url);
						}
					}
					builder.put("connected", false);
				}
				// callback is set only by connectDebug; until then, state changes reach no
				// JavaScript code.
				if (callback != null) {
                    callback.success(builder.getJson(),false);
				}
			}
		});
	}

	/**
	 * Posts this view's run() after hideDelay. cancelEdgeSnap removes the pending post, so a snap
	 * never fires during a drag.
	 */
	private void scheduleEdgeSnap() {
		postDelayed(this, hideDelay);
	}

	public static DebugFloatView getInstance(Activity activity) {
		// A new view is built when the previous owner activity has been destroyed, so the icon
		// always belongs to a live activity.
		if (null == instance || instance.activity.isDestroyed()) {
			instance = new DebugFloatView(activity);
		}
		return instance;
	}

	private void cancelEdgeSnap() {
		removeCallbacks(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The idle timer starts on attach and is cancelled on detach, so run() never calls
		// updateViewLayout on a removed view.
		scheduleEdgeSnap();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelEdgeSnap();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw coordinates are read for every action, so moveToTouch always uses the latest
		// finger position.
		downX = event.getRawX();
		// 减掉状态栏高度
		downY = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                // Stops a pending snap so the icon does not jump while it is being touched.
                cancelEdgeSnap();
				touchX = event.getX();
				touchY = event.getY();
				downTime = SystemClock.uptimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				float y = event.getY();
				// The icon only follows the finger once it leaves a square of touchSlop around the
				// down point. Smaller jitter still counts as a tap.
				if (Math.abs(x - touchX) > touchSlop || Math.abs(y - touchY) > touchSlop) {
					moveToTouch();
					moved = true;
					break;
				}
				break;
            case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
                touchX = touchY = 0;
                // A release within 400 ms without movement is a tap and keeps the current side.
                // Any drag, or a long press, snaps to the side under the finger.
                if (SystemClock.uptimeMillis() - downTime <= 400) {
                    // 保持吸附
                    if (!moved) {
                        connectOrShowPanel();
                        snapToEdge(event, true);
                    } else {
                        snapToEdge(event, false);
                    }
                } else {
                    // 贴边
                    snapToEdge(event, false);
                }
                // Each release restarts the idle timer, and moved is cleared for the next gesture.
                scheduleEdgeSnap();
                moved = false;
                break;
		}

		return super.onTouchEvent(event);
	}

    private void connectOrShowPanel() {
        AppCore core = AppCore.getInstance(getContext());
        // Off the root window a tap closes the top window; on it, the connect dialog opens.
        if (core.getTopWindow() != core.getRootWindow()) {
            core.removeWindow(core.getTopWindow());
        } else {
            // 点击弹出menu
            showConnectDialog();
        }
    }

    private void bringAppToFront() {
        // The app is only relaunched when the activity has lost window focus.
        if (null != activity && !activity.hasWindowFocus()) {
            Intent intent = new Intent(getContext(), EntranceActivity.class);
            // NEW_TASK is required because the start goes through the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().getApplicationContext().startActivity(intent);
        }
    }

    public void saveTcpAddress(String tcpAddress) {
		DebugAddressStore.getInstance(getContext()).setTcpAddress(tcpAddress);
	}

    /**
     * Runs when DebugClient reports a finished sync. It closes the progress dialog, writes suffix
     * to startInfo.txt under the module's page root and restarts the app core.
     */
    private void writeStartInfo(String suffix) {
        if (null != menuDialog && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        AppCore core = AppCore.getInstance(getContext());
        if (null == core) {
            return;
        }
        if (StringUtils.isEmpty(moduleName)) {
            // When no module name was set, the id from the core's widget info is used instead.
            moduleName = core.getWidgetInfo().id;
        }
        String dir = PathManager.getInstance().getPageRoot(moduleName);
        dir = dir + "startInfo.txt";

        UZCoreUtil.writeString(dir, suffix, false);
        core.restart("");
    }

	public void setScaleMode(int mode) {
		this.scaleMode = mode;
	}

	public void setModuleName(String name) {
		this.moduleName = name;
	}

    public void setIndicator(boolean enabled) {
        // Both image paths must be set to switch images. Otherwise the connection state only
        // toggles the view's enabled flag.
        if (!StringUtils.isEmpty(wifiAddress) && !StringUtils.isEmpty(fallbackAddress)) {
            String path = enabled ? wifiAddress : fallbackAddress;
            setIconFromPath(5000, path);
        } else {
            setEnabled(enabled);
        }
    }

	public void setIcon(int hideTime, Drawable drawable) {
		// For example, a hideTime of 1500 gives 5000 ms and 8000 gives 8000 ms. A null drawable
		// only updates the delay.
		hideDelay = hideTime > 2000 ? hideTime : 5 * 1000;
		if (null != drawable) {
			setBackground(null);
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			int mode = scaleMode;
			// scaleMode (3 by default) and the drawable's intrinsic size decide the icon size,
			// which also replaces iconWidth for the edge calculations.
			ImageSize size = ImageLoader.computeSize(mode, w, h);
			layoutParams.height = (int) size.height;
			layoutParams.width = iconWidth = (int) size.width;
            // x is recomputed so the icon stays on the right edge at its new width. The size and
            // position take effect on the next addView or updateViewLayout.
            layoutParams.x = metrics.widthPixels - iconWidth;
			setImageDrawable(drawable);
		}
	}

	public void setIconFromPath(int hideTime, String path) {
		Drawable drawable = null;
        if (null != path) {
        	drawable = BitmapLoader.loadDrawable(path, getContext());
        }
		setIcon(hideTime, drawable);
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

    public void setAddresses(String wifiAddr, String fallbackAddr) {
        // The image is chosen from the client's state at the time of the call, and the paths are
        // stored afterwards for later setIndicator calls.
        boolean enabled = DebugClient.getInstance(getContext()).isAvailable();
        String path = enabled ? wifiAddr : fallbackAddr;
        setIconFromPath(5000, path);
        this.wifiAddress = wifiAddr;
        this.fallbackAddress = fallbackAddr;
    }

    public void setEdgeOffset(int offset) {
        this.edgeOffset = offset;
    }

	public void attach() {
		// The attached flag keeps the view from being added twice or removed while not added, both
		// of which WindowManager rejects with an exception.
		if (attached) {
			return;
		}
		windowManager.addView(this, layoutParams);
		attached = true;
	}

	public void detach() {
		if (!attached) {
			return;
		}
		windowManager.removeViewImmediate(this);
		attached = false;
	}

    public boolean isDebugEnabled() {
        return DebugClient.getInstance(getContext()).isAvailable();
    }

    /**
     * Paired with resumeIfWasConnected: this stops an active client and remembers that it was
     * active, so the resume call restarts only a session that was running.
     */
    public void checkConnection() {
        if (isDebugEnabled()) {
            DebugClient.getInstance(getContext()).stop();
            wasConnected = true;
        } else {
            wasConnected = false;
        }
    }

    @Override
    public boolean isShown() {
        return attached;
    }

    public void resumeIfWasConnected() {
        if (wasConnected) {
            DebugClient.getInstance(getContext()).start();
        }
    }

	/**
	 * Configures DebugClient with the current moduleName and runtime version before each start.
	 * connectDebug calls this only after saving the address.
	 */
	public void startDebugSession() {
		DebugClient client = DebugClient.getInstance(getContext());
		client.configure(false, moduleName, UZCoreUtil.getUzVersion());
        client.start();
	}

    public final void dispatchEvent(final int type, String from, String suffix) {
        // Logs are dropped while no debug session is available.
        if (isDebugEnabled()) {
            DebugClient.getInstance(getContext()).sendLog(type, from, suffix);
        }
    }

    /**
     * Created on the first file-progress event and reused after that. updateMenu does nothing
     * until it exists.
     */
    private SyncProgressDialog menuDialog;
	private void updateMenu(String name, int progress, int speed) {
		if (null == menuDialog) {
			return;
		}
		menuDialog.updateProgress(name, progress, speed);
	}

	private void showMenu(int percent) {
		// A sync can begin while another app is in front, so the app is brought forward before the
		// dialog shows.
		bringAppToFront();
		if (null == menuDialog) {
			menuDialog = new SyncProgressDialog(getContext());
            menuDialog.showProgress();
		}
		menuDialog.updateProgress("", 0, percent);
        menuDialog.show();

	}

    public void connectTo(String address) {
        String address1 = DebugAddressStore.getInstance(getContext()).getTcpAddress();
        DebugClient client = DebugClient.getInstance(getContext());
        // A request for the saved address while the client is already available only shows a
        // toast. Any other address is saved first and then connect is called.
        if (address.equals(address1) && client.isAvailable()) {
            ToastController.showMessage("WiFi调试已连接");
        } else {
            DebugAddressStore.getInstance(getContext()).setTcpAddress(address);
            client.connect();
        }
    }

    public void disconnect() {
        DebugClient client = DebugClient.getInstance(getContext());
        if (client.isAvailable()) {
            client.stop();
        }
    }

    private ConnectDialog.ConnectListener wifiListener = new ConnectDialog.ConnectListener() {
        @Override
        public void onAddressReady(String addr) {
            connectTo(addr);
        }
    };

    public void showConnectDialog() {
        ConnectDialog dialog = ConnectDialog.getInstance(getContext());
        dialog.showPanel();
        // The listener is set again on every call because ConnectDialog hands out a shared
        // instance.
        dialog.setListener(wifiListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Values from the last connectDebug call, read later by the connection listener to retry the
     * next ip and to answer JavaScript.
     */
    private JSONArray ipArray;
    private String port;
    private JsCallback callback;
    public void connectDebug(JsCallback cb, String moduleName) {
        String port = cb.optString("port");
        JSONArray ips = cb.optJSONArray("ips");
        this.ipArray = ips;
        this.port = port;
        this.callback = cb;
        this.setModuleName(moduleName);

        // Routes this client's events to debugListener, so the icon, progress dialog and callback
        // follow the session.
        DebugClient.getInstance(cb.getContext()).setListener(debugListener);

        String address = DebugAddressStore.getInstance(cb.getContext()).getTcpAddress();
        // With no saved address and no ip list, nothing can be tried, so JavaScript is told
        // "connected": false straight away.
        if (StringUtils.isEmpty(address) && ips == null) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("connected", false);
            cb.success(builder.getJson(),false);
            return;
        }

        if (isDebugEnabled()) {
            URI uri = URI.create(address);
            String ip = uri.getHost();
            String p = uri.getPort() + "";

            boolean equals = true;
            if(ips != null && ips.length() > 0 &&!StringUtils.isEmpty(port)) {
                equals = false;
                for(int i = 0;i<ips.length();i++){
                    String url = "ws://" + ips.optString(i) + ":" + port;
                    equals = equals || StringUtils.equals(url,address);
                }
            }
            if(!equals){
                // The active session points elsewhere, so it is stopped and the first listed ip
                // becomes the new target.
                DebugClient.getInstance(this.getContext()).stop();
                address = DebugAddressStore.getInstance(cb.getContext()).getTcpAddress();
                if (ipArray != null && ipArray.length() > 0 && !StringUtils.isEmpty(port)) {
                    address = "ws://" + ipArray.optString(0) + ":" + port;
                }
            } else {
                JsonBuilder builder = new JsonBuilder();
                builder.put("ip", ip);
                builder.put("port", p);
                builder.put("connected", true);
                cb.success(builder.getJson(), false);
                return;
            }
        } else {
            address = DebugAddressStore.getInstance(cb.getContext()).getTcpAddress();
            if (ipArray != null && ipArray.length() > 0 && !StringUtils.isEmpty(port)) {
                address = "ws://" + ipArray.optString(0) + ":" + port;
            }
            // With no saved address and no usable list, the method returns without answering the
            // callback.
            if(StringUtils.isEmpty(address))return;
        }

        // The chosen address is saved before the session starts.
        saveTcpAddress(address);
        startDebugSession();
    }

    private DebugListener debugListener = new DebugListener() {

        @Override
        public void onScriptReady(String tcpAddress) {
            sendTcpAddress(tcpAddress);
        }

        @Override
        public void onStatus(int code, String msg, String extra) {
            // Code 1 means connected, and every other code is treated as disconnected. msg and
            // extra go on as ip and port.
            if (1 == code) {
                notifyConnected(msg, extra);
            } else {
                notifyDisconnected(msg,extra);
            }
        }

        @Override
        public void onDownloadProgress(String name, int progress, int max) {
            updateMenu(name, progress, max);
        }

        @Override
        public void onFileProgress(String name, int percent) {
            showMenu(percent);
        }

        @Override
        public void onFinished(String suffix) {
            writeStartInfo(suffix);
        }
    };

    private void notifyConnected(final String ip, final String port) {
        // The update is posted to the main thread so the icon, toast and listener all run there.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(true);
                ToastController.showMessage("WiFi调试已连接");
                if (null != listener) {
                    listener.onConnectionChanged(1, ip, port);
                }
            }
        });
    }

    private void notifyDisconnected(final String ip, final String port) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(false);
                if (null != listener) {
                    listener.onConnectionChanged(0, ip, port);
                }
            }
        });
    }

    private void sendTcpAddress(String tcpAddress) {
        bringAppToFront();
        // The received address is handed to the AppCore bound to the activity behind this view's
        // context, after the app is brought forward.
        AppCore sdk = AppCore.from(ActivityUtils.getActivity(getContext()));
        sdk.execute(tcpAddress);
    }

	/** 在可能的情况下触发手势，根据图标停留的位置，使其吸附到屏幕两侧 */
	private void snapToEdge(MotionEvent event, boolean keepState) {
		// Example: with a width of 1080 and an icon of 144, spareWidth is 936. A release at rawX
		// 700 (at least 540) moves x to 936 unless the icon is already there and marks the right
		// side. A release left of centre moves x to 0.
		int screenWidth = metrics.widthPixels;
		float rawX = event.getRawX();
		int[] location = new int[2];
		getLocationOnScreen(location);
		int x = location[0];

		int spareWidth = screenWidth - iconWidth;
        // keepState is used for taps: the icon goes back flush to its remembered side even if
        // run() had tucked it away.
        if (keepState) {
            if (atRightEdge) {
                layoutParams.x = spareWidth;
            } else {
                layoutParams.x = 0;
            }
        } else {
            if (rawX >= screenWidth / 2) {
                if (x < spareWidth) {
                    layoutParams.x = spareWidth;
                }
                atRightEdge = true;
            } else {
                if (x > 0) {
                    layoutParams.x = 0;
                }
                atRightEdge = false;
            }
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

	/** 跟随手指移动 */
	private void moveToTouch() {
		// The icon is centred on the finger. Y already excludes the status bar because downY was
		// corrected in onTouchEvent.
		int x = (int) (downX - iconWidth / 2);
		int y = (int) (downY - iconHeight / 2);
		layoutParams.x = x;
		layoutParams.y = y;
		windowManager.updateViewLayout(this, layoutParams);
	}

    @Override
    public void run() {
        // With no image paths the icon only fades to 40% and stays in place. Otherwise it is moved
        // edgeOffset dips past its side, partly off-screen.
        if (StringUtils.isEmpty(wifiAddress) && StringUtils.isEmpty(fallbackAddress)) {
            layoutParams.alpha = 0.4f;
        } else {
            if (atRightEdge) {
                layoutParams.x = metrics.widthPixels - iconWidth
                        + UZCoreUtil.dipToPix(edgeOffset);
            } else {
                layoutParams.x = -UZCoreUtil.dipToPix(edgeOffset);
            }
        }
        windowManager.updateViewLayout(this, layoutParams);
    }
}
