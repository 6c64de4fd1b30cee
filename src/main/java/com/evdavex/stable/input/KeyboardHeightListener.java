/*
 * Forwards keyboard height changes to the script's keyboardheightchange handler, with the height
 * converted by StyleManager and a fixed duration.
 */
package com.evdavex.stable.input;

import android.view.View;
import android.widget.EditText;

import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util.KeyboardUtils;

class KeyboardHeightListener implements KeyboardUtils.Listener {
    protected final EditText editText;
    private ScriptObject listener;

    public KeyboardHeightListener(EditText v, ScriptObject listener) {
        editText = v;
        this.listener = listener;
    }

    @Override
    public void onKeyboardHeightChanged(View v, int height) {
        // Calls for any view other than this listener's EditText, or with no script object, are
        // ignored.
        if (listener != null && v == editText) {
            EventDetail detail = new EventDetail();
            detail.put("height", StyleManager.convertIntPx(height));
            detail.put("duration", 350);
            listener.invokeFunction("keyboardheightchange", detail);
        }
    }
}
