/*
 * Turns page navigation calls into numbered host commands, passing the call context's name as JSON
 * text, adjusted per call. navigateTo marks the payload as opened by navigation and makes sure it
 * has a navigationBar object. reLaunch turns off the animation and sets the name to root.
 * redirectTo opens the target, then after a delay issues the same command navigateBack sends, with
 * a no-animation payload. Every call returns null, and none answers the page through the context
 * callback.
 */
package com.evdavex.stable.module3;

import com.evdavex.stable.module.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationModule extends ModuleBase {

    @Override
    public ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync) {
        switch (apiName) {
            case "redirectTo":
                this.redirectTo(uzContext);
                break;
            case "navigateTo":
                this.navigateTo(uzContext);
                break;
            case "reLaunch":
                this.reLaunch(uzContext);
                break;
            case "switchTab":
                this.switchTab(uzContext);
                break;
            case "navigateBack":
                this.navigateBack(uzContext);
                break;
        }
        return null;
    }

    @Override
    public boolean handles(String apiName) {
        switch (apiName) {
            case "redirectTo":
            case "navigateTo":
            case "reLaunch":
            case "switchTab":
            case "navigateBack":
                return true;
        }
        return false;
    }

    /**
     * Adds an empty navigationBar under arg only when none is there, and always sets
     * navigateToOpen. Example: {"arg":{"url":"a"}} becomes
     * {"arg":{"url":"a","navigationBar":{},"navigateToOpen":true}}. Invalid JSON or a missing arg
     * object throws JSONException, and the raw text is sent unchanged.
     */
    private static String withNavigationBar(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject arg = json.getJSONObject("arg");
            if (!arg.has("navigationBar")) {
                arg.put("navigationBar", new JSONObject());
            }
            arg.put("navigateToOpen", true);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return raw;
        }
    }

    /**
     * Builds {"arg":{"animation":{"type":"none"}}} from scratch, carrying nothing over from the
     * caller's payload.
     */
    private static String buildSilentTransition() {
        JSONObject root = new JSONObject();
        try {
            JSONObject arg = new JSONObject();
            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);
            root.put("arg", arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Replaces any animation the page gave with type none and overwrites name. On bad JSON or a
     * missing arg object the raw text is returned untouched.
     */
    private static String withSilentNamedRoot(String raw, String name) {
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject arg = json.getJSONObject("arg");
            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);
            arg.put("name", name);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return raw;
        }
    }

    private void navigateBack(ApiCallContext uzContext) {
        this.host.sendCommand(12, uzContext.getName());
    }

    private void navigateTo(ApiCallContext uzContext) {
        this.host.sendCommand(112, withNavigationBar(uzContext.getName()));
    }

    private void reLaunch(ApiCallContext uzContext) {
        this.host.sendCommand(126, withSilentNamedRoot(uzContext.getName(), "root"));
    }

    private void redirectTo(ApiCallContext uzContext) {
        this.navigateTo(uzContext);

        // The second command runs 400 ms later on the UI thread, so the open for the target is
        // always sent first.
        this.host.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                NavigationModule.this.host.sendCommand(12, buildSilentTransition());
            }
        }, 400);
    }

    private void switchTab(ApiCallContext uzContext) {
        this.host.sendCommand(114, uzContext.getName());
    }

    public NavigationModule(ApiModule host) {
        super(host);
    }
}
