/*
 * Reads and writes dialog properties for scripts: returnValue is readable, while open and
 * cancelable are applied to the DialogView only when present in the written map.
 */
package com.evdavex.stable.dialog2;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;

public class DialogPropertyHandler extends ComponentModule<DialogView> {
    public DialogPropertyHandler(RefererListener refererListener) {
        super(refererListener);
    }

    @Override
    public Object read(DialogView dialogView, String fieldName) {
        // Any name other than returnValue yields null.
        Object value = null;
        switch (fieldName) {
            case "returnValue":
                value = dialogView.getReturnValue();
                break;
        }
        return value;
    }

    @Override
    public void write(DialogView dialogView, JsonMap jsonMap) {
        if (jsonMap.hasKey("open")) {
            this.setOpen(dialogView, BooleanParser.parse(jsonMap.getRaw("open")).booleanValue());
        }
        if (jsonMap.hasKey("cancelable")) {
            dialogView.setCancelable(BooleanParser.parse(jsonMap.getRaw("cancelable")).booleanValue());
        }
    }

    /**
     * Opening always uses the non-modal show; closing passes an empty string, which overwrites any
     * earlier returnValue.
     */
    void setOpen(DialogView dialogView, boolean open) {
        if (open) {
            dialogView.showDialog();
            return;
        }
        dialogView.close("");
    }
}
