/*
 * Registers the "textarea" component type. It creates TextAreaView instances, gives every one the
 * same TextAreaParser and supplies 40 by 160 default options. The "linechange" custom property
 * attaches or detaches a LineCountWatcher. The watcher is kept in the host's object store under
 * the caller's sign, so a later disable can find the same instance again.
 */
package com.evdavex.stable.textarea;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.input.InputComponent;
import com.evdavex.stable.input.InputView;
import com.evdavex.stable.operator.ObjectStore;

public class TextAreaManager extends InputComponent {

    private final TextAreaParser parser;

    @Override
    public TextAreaParser getAccessor(Object view) {
        return parser;
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap defaultOptions = new JsonMap();
        defaultOptions.putValue("height", 40);
        defaultOptions.putValue("width", 160);
        return defaultOptions;
    }

    @Override
    public TextAreaView createView(JsonMap initialProps) {
        return new TextAreaView(getHost());
    }

    public TextAreaManager(RefererListener app) {
        super(app);
        parser = new TextAreaParser<>(app);
    }

    @Override
    public String getType() {
        return "textarea";
    }

    /**
     * Enable creates a watcher, attaches it to the view and stores it under sign. Disable takes it
     * out by that sign and detaches it. Disabling with nothing stored does nothing.
     */
    private void applyLineChange(String sign, InputView view, String name, boolean enabled) {
        LineCountWatcher watcher;
        ObjectStore store = getHost().getObjectStore();
        if (enabled) {
            // The property name, "linechange", becomes the watcher's event type.
            watcher = new LineCountWatcher(view, name, getViewWrapper(view));
            view.addTextChangedListener(watcher);
            store.add(sign, watcher);
        } else {
            watcher = store.take(sign, LineCountWatcher.class);
            if (watcher != null) {
                view.removeTextChangedListener(watcher);
            }
        }
    }

    @Override
    public void setCustomProperty(String sign, android.view.View view,
                                  String name, boolean enabled) {
        if ("linechange".equals(name)) {
            applyLineChange(sign, (InputView) view, name, enabled);
        } else {
            super.setCustomProperty(sign, view, name, enabled);
        }
    }
}
