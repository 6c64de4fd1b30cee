/*
 * Base adapter that creates and manages one kind of Android view for a host. create builds the
 * view through the subclass and tags it with the operator type. bind wires touch, focus and check
 * listeners, then applies the subclass defaults merged with the matching style rule. update routes
 * boolean flags to click, gesture, check-change, resize or subclass handlers, and release tears
 * views down recursively. Per-element listeners are kept in the host's store under the element id
 * so that later updates and release can find them. bind must run before gesture flags are set,
 * since attachGestureTracker expects the TouchListenerList that bind stored.
 */
package com.evdavex.stable.binding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evdavex.stable.background.ViewAttributeBinder;
import com.evdavex.stable.background.ViewUtils;
import com.evdavex.stable.color.NameList;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.CheckChangeBinder;
import com.evdavex.stable.events.CheckChangeDispatcher;
import com.evdavex.stable.events.ClickBinder;
import com.evdavex.stable.events.EventTypes;
import com.evdavex.stable.events.FocusTracker;
import com.evdavex.stable.events.LayoutChangeListener;
import com.evdavex.stable.events.ListenerList;
import com.evdavex.stable.events.TouchGestureHandler;
import com.evdavex.stable.events.TouchListenerList;
import com.evdavex.stable.operator.AbstractOperator;
import com.evdavex.stable.operator.Accessor;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.style.StyleTree;

public abstract class ViewComponent<T extends View> extends AbstractOperator<T> {

    private final RefererListener host;
    private ViewAttributeBinder gestureHandler;
    private final NameList eventFilter;
    /**
     * Event names that turn the gesture handler on or off in update, rather than being bound as
     * plain properties.
     */
    private static final String[] touchEventNames = {"touchstart", "touchmove", "touchend", "touchcancel", "longpress"};

    protected abstract T createView(JsonMap options);

    @Override
    public final T create(String targetId, JsonMap initData) {
        T view = this.createView(initData);
        // The tag records which operator type built the view; release uses the registry's type
        // lookup to pick the right operator for child views.
        ViewUtils.setViewTag(view, this.getType());
        return view;
    }

    @Override
    public void bind(String targetId, T target) {
        if (target != null) {
            // The touch listener list is stored first because gesture and click binding later look
            // it up by element id.
            attachTouchListener(targetId, target);
            if (target instanceof CompoundButton) {
                attachCheckChangeDispatcher(targetId, (CompoundButton) target);
            }
            // The subclass defaults come first and the matching style rule's defaults are merged
            // into them; a fresh map is made only when the subclass gives none, and nothing is
            // applied when both are absent.
            JsonMap options = getDefaultOptions();
            StyleTree style = this.host.getStyleResolver().findViewRule(target);
            if (style != null) {
                JsonMap defStyle = style.getDefaultStyle();
                if (options == null) {
                    options = new JsonMap();
                }

                options.merge(defStyle);
            }

            if (options != null) {
                bindArgs(targetId, target, options);
            }

        }
    }

    private void addResizeListener(String id) {
        LayoutChangeListener l = new LayoutChangeListener(host);
        View container = this.getView(id);
        container.addOnLayoutChangeListener(l);
        // The listener is also stored under the element id so removeResizeListener can find the
        // same instance to unregister.
        getEventBus().add(id, l);
    }

    private void removeResizeListener(String id) {
        View container = this.getView(id);
        LayoutChangeListener listener = getEventBus().take(id, LayoutChangeListener.class);
        container.removeOnLayoutChangeListener(listener);
    }

    private void attachTouchListener(String id, View target) {
        TouchListenerList vel = new TouchListenerList();
        getEventBus().add(id, vel);
        FocusTracker focusTracker = this.host.getFocusTracker();
        // The focus tracker is both the first touch listener and the focus-change listener, so it
        // sees touches before any gesture handler added later.
        vel.addListener(focusTracker);
        target.setOnTouchListener(vel);
        target.setOnFocusChangeListener(focusTracker);
    }

    private void attachCheckChangeDispatcher(String id, CompoundButton target) {
        CheckChangeDispatcher dispatcher = new CheckChangeDispatcher(host);
        getEventBus().add(id, dispatcher);
        target.setOnCheckedChangeListener(dispatcher);
    }

    @Override
    public void update(String elemId, T target, String propKey, boolean propVal) {
        if (EventTypes.isClickEvent(propKey)) {
            String viewName = ViewNames.getViewName(target);
            // The click emitter is the named parent view when one resolves; if the view has no
            // name or the parent lookup fails, the target itself emits.
            View parent = viewName == null ? null : getView(ViewNames.getParentName(viewName));
            if (parent == null) {
                parent = target;
            }
            ScriptObject emitter = getViewWrapper(parent);
            // The click binder also gets the TouchListenerList stored under the emitter's name,
            // not the target's id.
            ClickBinder.bindClick(target, propKey, propVal, emitter, findComponent(emitter.getName(), TouchListenerList.class));
        } else if (this.eventFilter.contains(propKey)) {
            // A set flag adds the gesture handler and makes the view clickable so touch streams
            // reach it; otherwise the handler is removed only when matchesExclusively agrees for
            // this element's wrapper.
            if (this.eventFilter.containsWithFlag(propKey, propVal)) {
                this.attachGestureTracker(elemId);
                target.setClickable(true);
            } else if (this.eventFilter.matchesExclusively(propKey, propVal, getWrapper(elemId))) {
                this.detachGestureTracker(elemId);
            }
        } else if ("change".equals(propKey) && target instanceof CompoundButton) {
            CheckChangeBinder.bindCheckChange(host, (CompoundButton) target, propKey, propVal, getViewWrapper(target));
        } else if (propKey.equals("resize")) {
            if (propVal) {
                addResizeListener(elemId);
            } else {
                removeResizeListener(elemId);
            }

        } else {
            // Any key not handled above goes to the subclass hook, which does nothing by default.
            setCustomProperty(elemId, target, propKey, propVal);
        }
    }

    @Override
    public void bindArgs(String targetId, T target, JsonMap argMap) {
        // The attribute binder applies the keys it handles and returns the rest; only a non-empty
        // remainder is written through the subclass accessor, and it is dropped when there is no
        // accessor.
        JsonMap residual = this.gestureHandler.applyStyles(target, argMap);
        if (residual != null && !residual.isEmpty()) {
            Accessor<T> bridge = getAccessor(target);
            if (bridge != null) {
                bridge.write(target, residual);

            }
        }
    }

    @Override
    public final Object invoke(T target, String funcName) {
        // "bridge-object" is reserved; every other name is read through the accessor, giving null
        // when there is none.
        if ("bridge-object".equals(funcName)) {
            return this.getBridgeObject();
        } else {
            Accessor<T> bitch = this.getAccessor(target);
            return bitch != null ? bitch.read(target, funcName) : null;
        }
    }

    private Object getBoundingRect(View target) {
        return ViewUtils.getViewBounds(target);
    }

    @Override
    public final Object invokeWithArgs(T target, String funcName, JsonMap argMap, CallbackHandle callbackId) {
        switch (funcName) {
            // getBoundingClientRect is answered here; all other method names go to the subclass
            // hook, which returns null by default.
            case "getBoundingClientRect":
                return this.getBoundingRect(target);
            default:
                return this.invokeCustomMethod(target, funcName, argMap, callbackId);
        }
    }

    @Override
    public void release(T target) {
        if (target != null) {
            if (target instanceof ViewGroup) {
                // Children are released before the view itself is detached and unregistered.
                releaseChildren((ViewGroup) target);
            }

            // The parent is assumed to be a ViewGroup; a view with no parent is simply not
            // detached.
            ViewGroup parent = (ViewGroup) target.getParent();
            if (parent != null) {
                parent.removeView(target);
            }

            // Only views with a registry id have their registry entry and every stored listener
            // dropped.
            String elemId = getRegistry().getIdOf(target);
            if (elemId != null) {
                getRegistry().remove(elemId);
                getEventBus().removeAll(elemId);
            }

        }
    }

    private void releaseChildren(ViewGroup target) {
        // A child's release can remove it from this group, so iterating from the last index keeps
        // the remaining indices valid; children with no registered type are left alone.
        for (int i = target.getChildCount() - 1; i >= 0; --i) {
            View child = target.getChildAt(i);
            String operatorType = getRegistry().getTypeOf(child);
            if (operatorType != null) {
                this.host.getOperators().getOperator(operatorType).release(child);
            }
        }

    }

    private void attachGestureTracker(String id) {
        ListenerList vel = this.findComponent(id, TouchListenerList.class);
        // Checking first keeps repeated true flags from stacking several gesture handlers on one
        // view.
        if (!vel.hasListener(TouchGestureHandler.class)) {
            vel.addListener(new TouchGestureHandler(host, getView(id)));
        }
    }

    private void detachGestureTracker(String id) {
        TouchListenerList vel = this.findComponent(id, TouchListenerList.class);
        vel.removeListeners(TouchGestureHandler.class);
    }

    public ViewComponent(RefererListener host) {
        this.host = host;
        this.gestureHandler = new ViewAttributeBinder(host);
        this.eventFilter = new NameList(touchEventNames);
    }

    /**
     * Subclass hook for initial options; null means no defaults of its own.
     */
    protected JsonMap getDefaultOptions() {
        return null;
    }

    protected void setCustomProperty(String elemId, T target, String propKey, boolean propVal) {
    }

    protected Object invokeCustomMethod(T target, String funcName, JsonMap argMap, CallbackHandle callbackId) {
        return null;
    }

    protected Object getBridgeObject() {
        return null;
    }

    public final ObjectRegistry getRegistry() {
        return this.host.getRegistry();
    }

    public final ObjectStore getEventBus() {
        return this.host.getStore();
    }

    public final ScriptObject getWrapper(String id) {
        return this.getRegistry().getSubscriptions(id);
    }

    public final <E> E findComponent(String id, Class<E> clazz) {
        return this.getEventBus().find(id, clazz);
    }

    public final Context getContext() {
        return this.host.getContext();
    }

    public final View getView(String id) {
        return this.getRegistry().getTyped(id, View.class);
    }

    public final ScriptObject getViewWrapper(View target) {
        return this.getRegistry().getSubscriptionsOf(target);
    }

    public final RefererListener getHost() {
        return this.host;
    }
}
