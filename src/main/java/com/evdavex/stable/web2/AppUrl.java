package com.evdavex.stable.web2;

import android.net.Uri;

import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;

/**
 * Wrapper around an Android Uri that keeps the string form next to it; both are null for empty or
 * unparsable input.
 */
public final class AppUrl {
	private String rawUrl;
	private Uri uri;

	private AppUrl(Uri paramParsedUrl) {
		this.uri = paramParsedUrl;
	}

	public Uri getUri() {
		return this.uri;
	}

	public String getRawUrl() {
		return this.rawUrl;
	}

	public String getHost() {
		if (this.uri != null) {
			// Null uri gives an empty string, but a parsed uri without a host can still give null.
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
		String string1 = this.uri != null ? this.uri.getSchemeSpecificPart()
				: "";
		String str = this.uri != null ? this.uri.getFragment() : null;
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(string1.replaceFirst("//", ""));
		if (str != null)
			str = "#" + str;
		else
			str = "";
		localStringBuilder.append(str);
		return localStringBuilder.toString();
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
		// Requests for the app's own resources are identified by host name alone.
		return "appicon".equals(getHost());
	}
	public boolean isLoadImageRequest() {
		return "loadimage".equals(getHost());
	}
	public boolean isVitalsRequest() {
		return "vitals.js".equals(getHost());
	}
	

	public boolean isSupportedUrl() {
		// Supported here means the raw URL is registered in PathManager; a null or empty URL is
		// never supported.
		return isCached(getRawUrl());
	}

	public String getDecodedPath() {
		return PathUtils.decode(getRawPath());
	}

	public String getQueryParam(String paramString) {
		if (this.uri != null) {
			return this.uri.getQueryParameter(paramString);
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
		String str = this.rawUrl;
		if (str == null) {
			// Falls back to the identity string when nothing was parsed.
			str = super.toString();
		}
		return str;
	}

	public static boolean isCached(String paramString) {
		if (StringUtils.isEmpty(paramString)) {
			return false;
		}
		return PathManager.getInstance().isPathInStorage(paramString);
	}

	public static boolean isWhitespace(String paramString) {
		return PathUtils.isWhitespace(paramString);
	}

	public static boolean isUrlSafe(String paramString) {
		return PathUtils.isUrlSafe(paramString);
	}

	public static boolean isHttpLike(String paramString) {
		// Checks for a javascript URL, not for http.
		return PathUtils.isJavascript(paramString);
	}

	public static AppUrl parse(String paramString) {
		if (StringUtils.isEmpty(paramString)) {
			// Empty input yields an instance whose uri and rawUrl are both null, never a null
			// result.
			return new AppUrl(null);
		}
		Uri localUri = null;
		try {
			localUri = Uri.parse(paramString);
		} catch (Exception localException) {
		}
		// rawUrl comes from the Uri, so it may differ from the input string.
		return of(localUri);
	}

	public static AppUrl of(Uri paramUri) {
		AppUrl localParsedUrl = new AppUrl(paramUri);
		localParsedUrl.rawUrl = (paramUri != null ? paramUri.toString() : null);
		return localParsedUrl;
	}

}
