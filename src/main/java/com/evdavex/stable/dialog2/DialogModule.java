/*
 * Exposes the dialog element to scripts. It creates one DialogView per element and routes the
 * close, show and showModal methods to it. Property reads and writes go to one shared
 * DialogPropertyHandler. Subscribing to the close or cancel event installs a DialogListener, which
 * looks up the view's script subscriptions and invokes the matching function. The backdrop color
 * comes from the style manager's dialog backdrop entry and is pushed into the view when it is
 * created, before any window exists.
 */
package com.evdavex.stable.dialog2;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.json.RectArgs;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;

public class DialogModule extends ViewComponent<DialogView> {
    /**
     * Names published through getBridgeObject; a method name without a case in invokeCustomMethod
     * does nothing when called.
     */
    private static String[] methodNames = new String[]{"close", "show", "showModal"};
    private static String[] propertyNames = new String[]{"returnValue"};
    private final DialogPropertyHandler dialogProperties;

    public DialogModule(RefererListener refererListener) {
        super(refererListener);
        this.dialogProperties = new DialogPropertyHandler(refererListener);
    }

    /**
     * One listener serves both events, so enabling either close or cancel makes both reach
     * scripts, and disabling either sets the listener to null and silences both. Subscriptions are
     * looked up on every event, so a view with none is simply skipped.
     */
    private void bindListener(final DialogView dialogView, boolean enabled) {
        DialogListener listener = null;
        if (enabled) {
            listener = new DialogListener() {
                @Override
                public void onCancel() {
                    ScriptObject scriptObject = DialogModule.this.getHost().getRegistry().getSubscriptionsOf(dialogView);
                    if (scriptObject != null) {
                        scriptObject.invokeFunction("cancel", null);
                    }
                }

                @Override
                public void onDismiss() {
                    ScriptObject scriptObject = DialogModule.this.getHost().getRegistry().getSubscriptionsOf(dialogView);
                    if (scriptObject != null) {
                        scriptObject.invokeFunction("close", null);
                    }
                }
            };
        }
        dialogView.setListener(listener);
    }

    /**
     * Uses backgroundColor and falls back to background. If neither is present, or the text fails
     * strict parsing, the exception is swallowed and the default below is kept. When the style map
     * is absent, the view keeps its own default.
     */
    private void applyBackdropColor(DialogView dialogView) {
        RectArgs rectArgs = this.getHost().getStyleManager().getStyleMap("dialog", "backdrop");
        if (rectArgs != null) {
            String backgroundColor = rectArgs.getString("backgroundColor");
            String colorText = backgroundColor;
            if (backgroundColor == null) {
                colorText = rectArgs.getString("background");
            }
            // Same int as 0x99000000, the default in DialogView and DialogWindow; its alpha of 153
            // later gives a dim amount of 153 / 255 = 0.6.
            int color = -1728053248;
            if (colorText != null) {
                try {
                    color = ColorUtils.parseColorStrict(colorText);
                } catch (StyleParseException e) {
                }
            }
            dialogView.setBackdropColor(color);
        }
    }

    @Override
    public String getType() {
        return "dialog";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap jsonMap = new JsonMap();
        jsonMap.putValue("width", "auto");
        jsonMap.putValue("height", "auto");
        jsonMap.putValue("border", "1px solid #ccc");
        jsonMap.putValue("backgroundColor", "#FFFFFF");
        return jsonMap;
    }

    @Override
    public DialogView createView(JsonMap jsonMap) {
        DialogView dialog = new DialogView(getHost());
        this.applyBackdropColor(dialog);
        return dialog;
    }

    @Override
    public DialogPropertyHandler getAccessor(DialogView dialogView) {
        return this.dialogProperties;
    }

    @Override
    public void setCustomProperty(String elemId, DialogView dialogView, String eventName, boolean enabled) {
        // Only these two event names are intercepted; every other name goes to the base handling.
        if ("close".equals(eventName) || "cancel".equals(eventName)) {
            this.bindListener(dialogView, enabled);
            return;
        }
        super.setCustomProperty(elemId, dialogView, eventName, enabled);
    }

    @Override
    public Object invokeCustomMethod(DialogView dialogView, String funcName, JsonMap jsonMap, CallbackHandle callbackId) {
        switch (funcName) {
            case "showModal":
                dialogView.showModalDialog();
                break;
            case "show":
                dialogView.showDialog();
                break;
            case "close":
                // The script argument becomes the view's returnValue, and a missing js_parameters
                // stores an empty string. Unknown method names fall through, and the call always
                // returns null.
                dialogView.close(jsonMap.getString("js_parameters", ""));
                break;
        }
        return null;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(methodNames, propertyNames);
    }
}
