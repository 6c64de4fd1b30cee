/*
 * Registers the "input" component. It creates InputView instances, shares one
 * InputAttributeHandler among them for attribute reads and writes, and turns event subscriptions
 * into listeners on the view. The boolean argument adds a listener when true and removes it when
 * false. Input events become TextChangeListener objects kept in the event store under the
 * subscription name, confirm toggles the view's EditorActionHandler, and keyboardheightchange
 * registers a KeyboardHeightListener with KeyboardUtils.
 */
package com.evdavex.stable.input;

import android.view.View;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.events.EventTypes;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.util.KeyboardUtils;

public class InputComponent<T> extends ViewComponent {
    private final InputAttributeHandler inputHelper;
    /**
     * Only focus and blur are declared in the binding spec; invokeInputMethod handles the same
     * two.
     */
    private static String[] supportedEvents = {"focus", "blur"};

    public InputComponent(RefererListener host) {
        super(host);
        inputHelper = new InputAttributeHandler<>(host);
    }

    @Override
    public String getType() {
        return "input";
    }

    @Override
    public InputView createView(JsonMap props) {
        return new InputView(getHost());
    }

    @Override
    public ComponentModule getAccessor(Object view) {
        return getInputHelper((InputView) view);
    }

    /**
     * The view argument is not consulted; every view gets the one handler built in the
     * constructor.
     */
    public InputAttributeHandler getInputHelper(InputView component) {
        return inputHelper;
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("height", 31);
        map.putValue("width", 160);
        return map;
    }

    @Override
    public void setCustomProperty(String name, View view, String value, boolean repeat) {
        dispatchEvent(name, (InputView) view, value, repeat);
    }

    public void dispatchEvent(String name, InputView component, String value, boolean repeat) {
        // The checks run in order, and a value matching none of the three goes to the base class.
        if (EventTypes.isInputEvent(value)) {
            toggleValueListener(name, component, value, repeat);
            return;
        }
        if ("confirm".equals(value)) {
            toggleConfirmListener(name, component, value, repeat);
            return;
        }
        if ("keyboardheightchange".equals(value)) {
            toggleKeyboardHeightListener(name, component, value, repeat);
            return;
        }
        super.setCustomProperty(name, component, value, repeat);
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(supportedEvents, null);
    }

    @Override
    public void release(View view) {
        prepareView((InputView) view);
    }

    @Override
    public void release(Object view) {
        prepareView((InputView) view);
    }

    /**
     * Both release overloads end here, so either path removes the view from focus tracking and
     * unregisters its keyboard listener from KeyboardUtils before the base release.
     */
    public void prepareView(InputView view) {
        RefererListener host = getHost();
        host.getFocusTracker().releaseFocus(view);
        if (view.getKeyboardListener() != null) {
            KeyboardUtils.removeListener(getContext(), view.getKeyboardListener());
        }
        super.release(view);
    }

    private void toggleConfirmListener(String name, InputView view, String value, boolean repeat) {
        EditorActionHandler listener = view.getEditorActionListener();
        if (listener != null) {
            // EditorActionHandler.sendConfirmEvent looks up the view's subscriptions itself, so
            // only the enable flag is stored here; a view without a handler ignores the toggle.
            listener.setConfirmEnabled(repeat);
        }
    }

    @Override
    public Object invokeCustomMethod(View view, String key, JsonMap data, CallbackHandle callback) {
        return invokeInputMethod((InputView) view, key, data, callback);
    }

    public Object invokeInputMethod(InputView view, String key, JsonMap data, CallbackHandle callback) {
        switch (key) {
            case "blur":
                // blur goes through the focus tracker, while focus calls applyFocus directly;
                // either way the method returns null.
                getHost().getFocusTracker().releaseFocus(view);
                break;
            case "focus":
                InputAttributeHandler.applyFocus(view, true);
                break;
        }
        return null;
    }

    private void toggleValueListener(String name, InputView view, String value, boolean repeat) {
        ObjectStore store = getEventBus();
        if (repeat) {
            // addTextWatcher replaces the view's single watcher reference, which applyValue uses
            // to mute change events. The store keeps each watcher by name so it can be removed
            // later.
            TextChangeListener watcher = new TextChangeListener(view, value, getViewWrapper(view));
            view.addTextWatcher(watcher);
            store.add(name, watcher);
        } else {
            TextChangeListener watcher = store.take(name, TextChangeListener.class);
            if (watcher != null)
                view.removeTextWatcher(watcher);
        }

    }

    private void toggleKeyboardHeightListener(String name, InputView view, String value, boolean repeat) {
        KeyboardHeightListener old = view.getKeyboardListener();
        if (repeat) {
            KeyboardHeightListener watcher = new KeyboardHeightListener(view, getViewWrapper(view));
            view.addKeyboardListener(watcher);
            KeyboardUtils.addListener(getContext(), watcher);
        } else {
            view.removeKeyboardListener(old);
        }
        // Runs on both branches. On add it unregisters the listener being replaced, after the new
        // one is registered; on remove it unregisters the one just detached.
        KeyboardUtils.removeListener(getContext(), old);
    }
}
