/*
 * Handles the keyboard's action key for an input. For enter-like actions it first fires a
 * "confirm" script event when that is enabled. It then returns false for a next or done action
 * that the view's IME options don't hold, so TextView's own handling runs; otherwise it consumes
 * the action and blurs the view unless blur-on-submit is set. InputComponent's confirm toggle and
 * InputView.setConfirmHold set the two flags.
 */
package com.evdavex.stable.input;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.image.ViewHost;
import com.evdavex.stable.style.TextStyler;

public class EditorActionHandler implements TextView.OnEditorActionListener {
    private final RefererListener host;
    private boolean confirmEnabled;
    private boolean blurOnSubmit;

    public void setBlurOnSubmit(boolean blurOnSubmit) {
        this.blurOnSubmit = blurOnSubmit;
    }

    public EditorActionHandler(RefererListener host) {
        this.host = host;
    }

    /**
     * Tests the action's bits against imeOptions as a mask. With IME_ACTION_NEXT = 5 and
     * imeOptions holding IME_ACTION_DONE = 6, 6 & 5 = 4, not 5, so NEXT counts as pending and
     * onEditorAction returns false.
     */
    boolean isImeActionPending(int actionId, int imeOptions) {
        return (actionId == EditorInfo.IME_ACTION_NEXT && ((imeOptions & EditorInfo.IME_ACTION_NEXT) != EditorInfo.IME_ACTION_NEXT)) || (actionId == EditorInfo.IME_ACTION_DONE && (imeOptions & EditorInfo.IME_ACTION_DONE) != EditorInfo.IME_ACTION_DONE);
    }

    /**
     * An actionId of 0 is IME_ACTION_UNSPECIFIED, the same value as IME_NULL for a hardware Enter
     * key, so that case also returns false.
     */
    boolean isEnterAction(int actionId) {
        return (actionId != EditorInfo.IME_ACTION_PREVIOUS && actionId != EditorInfo.IME_ACTION_UNSPECIFIED && actionId != EditorInfo.IME_ACTION_NONE);
    }

    public void setConfirmEnabled(boolean confirmEnabled) {
        this.confirmEnabled = confirmEnabled;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        int imeAction = view.getImeOptions();
        if (!isEnterAction(actionId)) {
            return false;
        }
        // Confirm fires before the pending check, so it is sent even when the action then goes to
        // default handling.
        sendConfirmEvent(view);
        if (isImeActionPending(actionId, imeAction)) {
            return false;
        }
        if (!blurOnSubmit) {
            InputAttributeHandler.blurView(view);
        }
        return true;
    }

    /**
     * Returns true whenever confirm is enabled and a host exists, even if the view has no
     * subscriptions; onEditorAction ignores the result.
     */
    private boolean sendConfirmEvent(TextView editText) {
        if (confirmEnabled) {
            ViewHost referer = host;
            if (referer != null) {
                ScriptObject scriptObject = referer.getObjectRegistry().getSubscriptionsOf(editText);
                if (scriptObject != null) {
                    EventDetail detail = new EventDetail();
                    Object value = TextStyler.getDisplayText(editText);
                    detail.put("value", value);
                    DefaultSafeTable dataSet = ViewUtils.getViewModel(editText);
                    if (dataSet != null) {
                        detail.setDataset(dataSet);
                    }
                    scriptObject.invokeFunction("confirm", detail);
                }
                return true;
            }
        }
        return false;
    }
}
