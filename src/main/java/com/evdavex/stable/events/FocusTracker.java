/*
 * Tracks which scripted view holds focus, by its script key, and fires focus and blur script
 * events that carry the view's text. Focus gains arrive both from onFocusChange and from touches
 * on a view other than the last one touched, and each goes through handleFocusGain. When focus
 * would pass from a FocusAware view to one that is not, it either stays put, if the current
 * InputView holds the keyboard, or is handed over and then returned to the host view with the
 * keyboard hidden. It also toggles pressed and focused view states.
 */
package com.evdavex.stable.events;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.input.InputView;
import com.evdavex.stable.state.StateViews;
import com.evdavex.stable.util.KeyboardHelper;

public class FocusTracker extends BaseTouchListener implements View.OnFocusChangeListener {

    private final RefererListener host;
    /**
     * Script key of the view treated as focused; it is null after a reset or after a touch on a
     * view with no script.
     */
    private String focusedKey;
    private KeyboardHelper keyboard;
    private View lastTouched;
    /**
     * Cached result of shouldKeepFocus. Null means not yet computed; it is cleared on each
     * ACTION_DOWN and each focus change.
     */
    private Boolean focusGuardResult;

    private void handleFocusGain(View focused) {
        ScriptObject script = host.getScriptRegistry().getSubscriptionsOf(focused);
        if (script != null) {
            String scriptKey = script.getName();
            boolean focusProhibited = shouldKeepFocus(scriptKey);

            // 获取当前focused
            View currentFocused = getFocusedView();
            // 当前焦点是FocusAware、新视图不是，且不保持焦点时，转移焦点后重置
            boolean holdActivity = !focusProhibited && isFocusAware(currentFocused) && !isFocusAware(focused);

            // Example: a FocusAware input is focused and a plain button is touched. The input is
            // blurred and the button is focused, then the key is cleared and the host view takes
            // focus.
            if (holdActivity) {
                // 焦点移动到当前Key
                moveFocusTo(scriptKey);
                resetFocus();
                return;
            }

            // 保持焦点时，只有FocusAware视图能取得焦点
            if (focusProhibited && !isFocusAware(focused)) {
                // While focus is kept, a touch on a view that is not FocusAware changes nothing.
                return;
            }
            moveFocusTo(scriptKey);
            focusedKey = scriptKey;
            focusGuardResult = null;
        } else {
            focusedKey = null;
            focusGuardResult = null;
        }
    }

    private View getFocusedView() {
        View currentFocused = null;
        if (focusedKey != null) {
            currentFocused = host.getScriptRegistry().getTyped(focusedKey, View.class);
        }
        return currentFocused;
    }

    private boolean isFocusAware(View view) {
        return view instanceof FocusAware;
    }

    private void updateViewState(View view, boolean isAdd, int stateId) {
        StateViews.applyStateChange(host, view, isAdd, stateId);
    }

    private String getTextOf(View targetView) {
        if (targetView instanceof TextView) {
            return ((TextView) targetView).getText().toString();
        } else {
            return "";
        }
    }

    private void resetFocus() {
        focusedKey = null;
        focusGuardResult = null;
        host.getHostView().requestFocus();
        keyboard.hideKeyboard(host.getHostView());
    }

    private void moveFocusTo(String ref) {
        // A different focused key is blurred first. If the same key is already focused, the method
        // returns early, so no second focus event fires.
        if (focusedKey != null && !focusedKey.equals(ref)) {
            dispatchFocusState(focusedKey, false);
        } else if (focusedKey != null) {
            return;
        }
        dispatchFocusState(ref, true);
    }

    private boolean shouldKeepFocus(String ref) {
        View currentFocused = getFocusedView();

        // Computed at most once until the cache is cleared, and only when the current view is
        // FocusAware and the key differs; otherwise the cached value, or false, is returned.
        if (focusGuardResult == null && isFocusAware(currentFocused) && !ref.equals(focusedKey)) {
            focusGuardResult = currentFocused instanceof InputView && ((InputView) currentFocused).isHoldKeyboard();
        }
        return focusGuardResult != null && focusGuardResult;
    }

    private void dispatchFocusState(String ref, boolean isFocused) {
        ScriptObject script = host.getScriptRegistry().getSubscriptions(ref);
        if (script != null) {
            View view = host.getScriptRegistry().getTyped(ref, View.class);
            updateViewState(view, isFocused, android.R.attr.state_focused);
            // The direction is set only for the script call and is reset to null afterwards.
            notifyFocusDirection(view, isFocused ? FocusAware.FocusDirection.GAINING : FocusAware.FocusDirection.LOOSING);
            EventDetail event = new EventDetail();
            String value = getTextOf(view);
            event.put("value", value);
            script.invokeFunction(isFocused ? "focus" : "blur", event);
            notifyFocusDirection(view, null);
        }
    }

    private void notifyFocusDirection(View view, FocusAware.FocusDirection focued) {
        if (isFocusAware(view)) {
            ((FocusAware) view).setFocusDirection(focued);
        }
    }

    public FocusTracker(RefererListener host) {
        this.host = host;
        keyboard = KeyboardHelper.getInstance(host.getContext());
    }

    public void releaseFocus(View view) {
        // Nothing happens unless the view has focus and a script; in that case it is blurred and
        // focus returns to the host view.
        if (!view.hasFocus()) return;
        ScriptObject script = host.getScriptRegistry().getSubscriptionsOf(view);
        String scriptKey = null;
        if (script != null) {
            scriptKey = script.getName();
        }
        if (scriptKey != null) {
            dispatchFocusState(scriptKey, false);
            resetFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Loss of focus is handled when the next view gains it, through moveFocusTo.
        if (hasFocus) {
            handleFocusGain(v);
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                focusGuardResult = null;
                updateViewState(v, true, android.R.attr.state_pressed);
            }
            if (action == MotionEvent.ACTION_UP) {
                updateViewState(v, false, android.R.attr.state_pressed);
            }
            // Focus handling runs only when the touched view changes, so repeated touches on one
            // view do not refire it.
            if (lastTouched != v) {
                handleFocusGain(v);
            }
            lastTouched = v;
        }

        return false;
    }
}
