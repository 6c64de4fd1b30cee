/*
 * A BaseWebView subclass whose content comes from a WebEngine built for this view. Its constructor
 * attaches a NativeHandler, a ClientHandler and an EngineClient to the engine. Bridge requests and
 * console events from the engine are routed to a JsCallback registered through a(EmptyMarker,
 * tag). That callback is released by g(String) when the same tag is passed. Loading hands the URL
 * to the engine, and resume, pause, visibility and destroy are forwarded to it. Every engine call
 * except sendMessage is skipped while the engine is null.
 */
package com.evdavex.stable.webview;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.engine.EngineClient;
import com.evdavex.stable.engine.WebEngine;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.NativeHandler;
import com.evdavex.stable.task.PageEvent;
import com.evdavex.stable.task.RequestData;
import com.evdavex.stable.task.ResourceResponse;
import com.evdavex.stable.task.WebResponse;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.util2.LoadOptions;
import com.evdavex.stable.web2.EmptyMarker;
import com.evdavex.stable.web2.UrlHelper;

public class WebViewContainer extends BaseWebView {
	/**
	 * Null if creation returned null, and again after destroy().
	 */
	private WebEngine engine;
	private JsCallback jsHandler;
	private WebConfig config;
	/**
	 * The tag given with jsHandler; only g(String) with this same tag clears the handler.
	 */
	private String handlerTag;

	/**
	 * The engine is created first because the add methods do nothing while it is null.
	 * config.getAppSettings() must be non-null here.
	 */
	public WebViewContainer(int id, Context context, WebConfig config) {
		super(id, context, config);
		this.config = config;

		engine = ActivityReferer.create(this);
		this.addHandler(new BridgeHandler());
		this.addClientHandler(new EventHandler());
		EngineClient client = new EngineClient();
		client.setSettings(config.getAppSettings().engineSettings);
		this.addEngineClient(client);
	}
	@Override
	public void E() {
		if (engine != null) {
			engine.onResume();
		}
	}

	@Override
	public final View findViewByTag(String tag) {
		return engine != null ? (View) engine.getView(tag) : null;
	}
	/**
	 * Only markers implementing JsCallback are accepted. Any other marker leaves the current
	 * handler and tag unchanged.
	 */
	@Override
	public void a(EmptyMarker handler, String tag) {
		if (handler instanceof JsCallback) {
			this.jsHandler = (JsCallback) handler;
			this.handlerTag = tag;
		}
	}
	
	/**
	 * Returns the engine's module name, not the URL recorded by d(String).
	 */
	@Override
	public String getUrl() {
		return fetchUrl();
	}

	@Override
	public String a() {
		return super.a();
	}

	@Override
	public void b(int density) {
		if (engine != null) {
			engine.onVisibilityChanged(density);
		}
	}

	@Override
	public void destroy() {
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}
	

	@Override
	public void g(String p_PageId) {
		if (this.jsHandler != null && p_PageId != null
				&& p_PageId.equals(handlerTag)) {
			this.jsHandler = null;
		}
	}

	@Override
	public void a(String script, ValueCallback resultCallback) {
		if (engine != null) {
			engine.evaluateScript(script);
		}
	}

	/**
	 * Turns each engine PageEvent into a ConsoleErrorInfo: the path becomes the source, the index
	 * the line, the name the message, the type the level, and the cancelled state marks it fatal.
	 * Events are dropped while no JsCallback is set.
	 */
	private class EventHandler extends ClientHandler {


		@Override
		public void onTask(PageEvent event) {
			if (jsHandler != null) {
				String message = event.getName();
				String sourceId = event.getPath();
				int lineNumber = event.getIndex();
				int messageLevel = event.getType();

				ConsoleErrorInfo error = new ConsoleErrorInfo(sourceId);
				error.setLineNumber(lineNumber);
				error.setFallbackMessage(message);
				error.setLevel(messageLevel);
				error.setFatal(event.isCancelled());

				jsHandler.onMessage(error);
			}
		}
	}

	/**
	 * Each call returns the JsCallback's string result, or null when no handler is registered.
	 * RequestData arguments are passed on as JSON strings.
	 */
	private class BridgeHandler extends NativeHandler {

		@Override
		public Object getValueFor(int index, RequestData input) {
			if (jsHandler != null) {
				String arg = input.toJsonString();
				return jsHandler.callWithIndexAndArg(index, arg);
			}
			return null;
		}

		@Override
		public Object fetchValue(int index) {
			if (jsHandler != null) {
				return jsHandler.callWithIndex(index);
			}
			return null;
		}

		@Override
		public Object runWith(String moduleName, String methodName,
				RequestData input) {
			if (jsHandler != null) {
				String arg = input.toJsonString();
				return jsHandler.callByNameAndArgs(moduleName, methodName, arg);
			}
			return null;
		}

		/**
		 * Unlike the other bridge calls, an unhandled call by name is reported through
		 * storeValue with an empty file path before null is returned.
		 */
		@Override
		public Object fetchText(String func) {
			if (jsHandler != null) {
				return jsHandler.callByName(func);
			}
			storeValue(func, "");
			return null;
		}

		@Override
		public Object invokeWithArgs(String func, String arg) {
			if (jsHandler != null) {
				return jsHandler.callByNameAndArg(func, arg);
			}
			return null;
		}

		/**
		 * Builds a new WebPageView on every request, sharing this container's config.
		 */
		@Override
		public ResourceResponse resolveResource(RequestData input) {
			return new WebPageView(getContext(), config);
		}

		@Override
		public WebResponse loadFrameGroup(RequestData input) {
			return new FrameGroupView(getContext(), config);
		}

		/**
		 * Goes to the config whether or not a JsCallback is registered.
		 */
		@Override
		public void putValue(String func, Object data, boolean nodes) {
			config.sendEvent(func, data, nodes);
		}

		@Override
		public void storeValue(String url, String filePath) {
			
		}
	}

	/**
	 * Options are not applied; the URL goes straight to sendMessage.
	 */
	@Override
	public void a(String url, LoadOptions options) {
		sendMessage(url);
	}

	public final String fetchUrl() {
		return engine != null ? engine.getModuleName() : null;
	}

	
	public final void addClientHandler(ClientHandler handler) {
		if (engine != null) {
			engine.setEventListener(handler);
		}
	}

	public final void addHandler(NativeHandler h) {
		if (engine != null) {
			engine.setErrorListener(h);
		}
	}


	public final void addEngineClient(EngineClient e) {
		if (engine != null) {
			engine.setEventListener(e);
		}
	}
	/**
	 * Stores the encoded form as the current URL and gives the raw string to the engine. The
	 * engine must be non-null, so this cannot follow destroy().
	 */
	public final void sendMessage(String message) {
		this.d(UrlHelper.encodeValue(message));
		engine.start(message);
	}

	/**
	 * Always reports ready, whatever the base flag holds.
	 */
	@Override
	public boolean e() {
		return true;
	}

	@Override
	public int getContentHeight() {
		return 0;
	}

	@Override
	public void p() {
		if (engine != null) {
			engine.onPause();
		}
	}

	@Override
	public void a(String url, String html, String encoding) {
		
	}
}
