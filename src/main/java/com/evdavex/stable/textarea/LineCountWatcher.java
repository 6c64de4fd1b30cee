/*
 * Text watcher that raises its event only when an edit changes the EditText's line count. It sends
 * the new count and, after layout, the height converted from pixels.
 */
package com.evdavex.stable.textarea;

import android.text.Editable;
import android.widget.EditText;

import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.input.TextChangeListener;
import com.evdavex.stable.style.StyleManager;

public class LineCountWatcher extends TextChangeListener {

    /**
     * Seeded with the count at construction, so an edit that keeps the same number of lines fires
     * nothing.
     */
    private int lastLineCount = 0;

    public LineCountWatcher(EditText editText, String eventType, ScriptObject node) {
        super(editText, eventType, node);
        lastLineCount = this.editText.getLineCount();
    }

    @Override
    public void afterTextChanged(Editable s) {
        int lineCount = editText.getLineCount();
        if (lastLineCount != lineCount) {
            // The baseline is updated even when auto update is off, so turning it back on does not
            // report an old change.
            lastLineCount = lineCount;
            if (isAutoUpdate()) {
                final EventDetail payload = new EventDetail();
                payload.put("lineCount", lineCount);
                // The height is read once the layout that the edit asked for has run.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        payload.put("height", StyleManager.convertIntPx(editText.getHeight()));
                        dispatchToHandler(payload);
                    }
                });
            }
        }
    }
}
