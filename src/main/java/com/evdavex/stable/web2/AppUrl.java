/*
 * Wraps an Android Uri together with its string form and answers questions about it. parse and of
 * are the only ways to build one. A missing or unparseable url yields an instance with no Uri,
 * whose getters return empty strings or null instead of throwing. Scheme checks hand the raw
 * string to PathUtils, while the appicon, loadimage and vitals checks compare the host exactly.
 */
package com.evdavex.stable.web2;

import android.net.Uri;

import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;

public final class AppUrl {
	private String rawUrl;
	private Uri uri;

	/**
	 * Leaves rawUrl null; of fills it in.
	 */
	private AppUrl(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return this.uri;
	}

	public String getRawUrl() {
		return this.rawUrl;
	}

	public String getHost() {
		if (this.uri != null) {
			return this.uri.getHost();
		}
		return "";
	}

	public String getRawPath() {
		if (this.uri != null) {
			return this.uri.getPath();
		}
		return "";
	}

	public String getSchemeSpecificWithFragment() {
		String schemeSpecific = this.uri != null ? this.uri.getSchemeSpecificPart()
				: "";
		String fragment = this.uri != null ? this.uri.getFragment() : null;
		StringBuilder builder = new StringBuilder();
		builder.append(schemeSpecific.replaceFirst("//", ""));
		if (fragment != null)
			fragment = "#" + fragment;
		else
			fragment = "";
		builder.append(fragment);
		return builder.toString();
	}

	public boolean isFileUrl() {
		return PathUtils.isFile(getRawUrl());
	}

	public boolean isAssetUrl() {
		return PathUtils.isAsset(getRawUrl());
	}

	public boolean isNetworkUrl() {
		return PathUtils.isFs(getRawUrl());
	}

	public boolean isDataUrl() {
		return PathUtils.isBox(getRawUrl());
	}

	public boolean isBlobUrl() {
		return PathUtils.isBlob(getRawUrl());
	}

	public boolean isContentUrl() {
		return PathUtils.isCache(getRawUrl());
	}

	public boolean isJavascriptUrl() {
		return PathUtils.isJavascript(getRawUrl());
	}

	public boolean isSecureUrl() {
		return PathUtils.isHttps(getRawUrl());
	}

	public boolean isAppIconRequest() {
		return "appicon".equals(getHost());
	}
	public boolean isLoadImageRequest() {
		return "loadimage".equals(getHost());
	}
	public boolean isVitalsRequest() {
		return "vitals.js".equals(getHost());
	}
	

	public boolean isSupportedUrl() {
		// True only when the raw url is non-empty and PathManager reports it as a stored path.
		return isCached(getRawUrl());
	}

	public String getDecodedPath() {
		return PathUtils.decode(getRawPath());
	}

	public String getQueryParam(String name) {
		if (this.uri != null) {
			return this.uri.getQueryParameter(name);
		}
		return null;
	}

	public String getUrlParam() {
		return getQueryParam("url");
	}

	public boolean hasThumbnail() {
		return BooleanParser.isTrue(getQueryParam("thumbnail"));
	}

	public boolean isMediaUrl() {
		return PathUtils.isMedia(getRawUrl());
	}

	public boolean isScriptUrl() {
		return PathUtils.isScript(getRawUrl());
	}

	public boolean isLocalUrl() {
		return PathUtils.isWidget(getRawUrl());
	}

	public String toString() {
		// Without a raw url, falls back to Object's class-and-hash form.
		String text = this.rawUrl;
		if (text == null) {
			text = super.toString();
		}
		return text;
	}

	public static boolean isCached(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		return PathManager.getInstance().isPathInStorage(url);
	}

	public static boolean isWhitespace(String url) {
		return PathUtils.isWhitespace(url);
	}

	public static boolean isUrlSafe(String url) {
		return PathUtils.isUrlSafe(url);
	}

	public static boolean isHttpLike(String url) {
		return PathUtils.isJavascript(url);
	}

	public static AppUrl parse(String url) {
		// Null and empty input skip parsing and give an instance with a null Uri and a null raw
		// url.
		if (StringUtils.isEmpty(url)) {
			return new AppUrl(null);
		}
		Uri uri = null;
		// If parsing throws, uri stays null and of produces the same empty instance.
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
		}
		return of(uri);
	}

	public static AppUrl of(Uri uri) {
		AppUrl appUrl = new AppUrl(uri);
		// The raw url is the Uri's own string, not the caller's input text.
		appUrl.rawUrl = (uri != null ? uri.toString() : null);
		return appUrl;
	}

}
