/*
 * Sends each text change to a script function named by the subscription key, passing the new text
 * and the view's dataset, and writes the function's result back into the field. The autoUpdate
 * flag mutes events while text is set from code, both here and in
 * InputAttributeHandler.applyValue.
 */
package com.evdavex.stable.input;

import android.text.Editable;
import android.widget.EditText;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.text3.TextStyleApplier;

public class TextChangeListener extends TextWatcherBase {
    protected final EditText editText;
    private final String dataKey;
    private final DefaultSafeTable extras;
    private ScriptObject valueProvider;
    private boolean autoUpdate = true;

    public TextChangeListener(EditText v, String key, ScriptObject listener) {
        this.editText = v;
        this.dataKey = key;
        valueProvider = listener;
        // The dataset is read once here, so a model attached to the view later is not sent.
        extras = ViewUtils.getViewModel(editText);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isAutoUpdate()) {
            EventDetail detail = new EventDetail();
            detail.put("value", s.toString());
            if (extras != null) {
                detail.setDataset(extras);
            }
            dispatchToHandler(detail);
        }
    }

    protected void dispatchToHandler(EventDetail detail) {
        if (valueProvider != null) {
            Object returnVal = valueProvider.invokeFunction(dataKey, detail);
            applyValueToText(editText, returnVal);
        }
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Example: a handler returning "ABC", or a map with value "ABC", sets the text to "ABC"; null,
     * other types or a map without value leave the text alone. Muting around the set keeps this
     * write from calling the handler again.
     */
    protected void applyValueToText(EditText editText, Object returnVal) {
        String value = null;
        if (returnVal instanceof String) {
            value = (String) returnVal;
        } else if (returnVal instanceof JsonMap) {
            value = ((JsonMap) returnVal).getString("value");
        }
        if (value == null) {
            return;
        }
        setAutoUpdate(false);
        TextStyleApplier.applyTextContent(editText, value);
        setAutoUpdate(true);
        if(editText.isFocused()){
            editText.setSelection(editText.getText().length());
        }
    }
}
