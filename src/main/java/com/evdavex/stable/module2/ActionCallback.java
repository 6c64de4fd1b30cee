/*
 * Reads a widget action's options into public fields at construction. Callers can then resolve the
 * path against a widget's info and read the return data as a JSON object. The superclass receives
 * the constructor's autoResolveWidget flag.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

public class ActionCallback extends WidgetBase {
	public String path;
	public QueryParams widgetParams;
	public String returnData;
	public boolean silent;
	public String widgetId;
	public ActionCallback(String pageId, PageHost host,
			boolean autoResolveWidget) {
		super(pageId, host, autoResolveWidget);
		parseOptions();
	}
	
	/**
	 * An empty path is left as it is; any other path is replaced by UrlHelper.resolveUrl's result
	 * for the given widget.
	 */
	public void applyWidgetInfo(UZWidgetInfo widInfo) {
    	if (StringUtils.isEmpty(this.path)) {
    		return;
    	}
    	
    	this.path = UrlHelper.resolveUrl(this.path, widInfo);
    }
	
    /**
     * Never returns null: a missing returnData, or text that does not parse as a JSON object,
     * gives an empty JSONObject.
     */
    public JSONObject getReturnData() {
    	JSONObject json = null;
    	if (null == returnData) {
    		json = new JSONObject();
    	} else {
    		try {
				json = new JSONObject(returnData);
			} catch (Exception e) {
			}
    	}
    	
    	if (null == json) {
    		json = new JSONObject();
    	}
    	return json;
    }
    
	protected void parseOptions() {
    	// With empty options every field keeps its Java default, so widgetParams stays null and
    	// silent stays false.
    	if (empty()) {
			return;
		}

		
    	widgetId = optString("id", null);
		path = optString("path", null);
		
		// appParam is the fallback when wgtParam is empty; widgetParams is built even if both are
		// empty.
		String params = optString("wgtParam");
		if (StringUtils.isEmpty(params)) {
			params = optString("appParam");
		}
		widgetParams = new QueryParams(params);
		returnData = optString("retData", null);
		silent = optBoolean("silent");
	}
}
