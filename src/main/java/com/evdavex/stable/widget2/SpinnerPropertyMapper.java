/*
 * Applies script properties to a SpinnerView. Text colour and font size go to its
 * StringSpinnerAdapter, the item list replaces the adapter's contents, and the index selects a row
 * without raising a change event. The adapter casts assume the view was built by
 * SpinnerViewFactory, which installs a StringSpinnerAdapter.
 */
package com.evdavex.stable.widget2;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.color.ResourceUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.TextStyle;

import java.util.List;

public class SpinnerPropertyMapper extends ComponentModule<SpinnerView> {

    public SpinnerPropertyMapper(RefererListener pageView) {
        super(pageView);
    }

    @Override
    public void write(SpinnerView spinnerView, JsonMap properties) {
        // Keys are handled in keySet iteration order.
        for (String key : properties.keySet()) {
            switch (key) {
                case "color":
                    applyColor(spinnerView, properties);
                    break;
                case "range-key":
                    applyRangeKey(spinnerView, properties);
                    break;
                case "range":
                    applyRange(spinnerView, properties);
                    break;
                case "index":
                    applyIndex(spinnerView, properties);
                    break;
                case "fontSize":
                    applyFontSize(spinnerView, properties);
                    break;
                case "borderColor":
                    applyBorderColor(spinnerView, properties);
                    break;
                case "mode":
                    applyMode(spinnerView, properties);
                    break;
                case "items":
                    applyItems(spinnerView, properties);
                    // Index is re-applied after items, so a selection stays set even if "index"
                    // was handled before the item list was refilled.
                    applyIndex(spinnerView, properties);
                    break;
            }
        }
    }


    private void selectIndex(SpinnerView spinner,

                             int index) {
        // Negative indices select row 0; the selection is made without animation.
        if (index < 0) {
            spinner.setSelection(0, false);
        } else {
            spinner.setSelection(index, false);
        }
    }


    private void applyColor(SpinnerView spinner, JsonMap properties) {
        String color = properties.getString("color");
        // A colour that does not parse leaves the adapter unchanged.
        Integer c = ResourceUtils.parseColor(color);
        if (null != c) {
            ((StringSpinnerAdapter) spinner.getAdapter()).setPadding(c);
        }
    }

    private void applyRange(SpinnerView spinner, JsonMap properties) {

    }

    private void applyRangeKey(SpinnerView spinner, JsonMap properties) {

    }

    private void applyIndex(SpinnerView spinner, JsonMap properties) {
        Integer index = properties.getInteger("index");
        if (null != index) {
            AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            // The listener is removed while selecting, because InternalSpinner notifies it even
            // when the position is unchanged. A programmatic index would otherwise emit a change
            // event.
            spinner.setOnItemSelectedListener(null);
            selectIndex(spinner, index);
            spinner.setOnItemSelectedListener(listener);

        }
    }

    private void applyFontSize(SpinnerView spinner, JsonMap properties) {

        // No font for the key leaves the adapter's style as it was.
        TextStyle style = properties.getFont("fontSize");
        if (null != style) {
            ((StringSpinnerAdapter) spinner.getAdapter()).setTextStyle(style);
        }

    }

    private void applyBorderColor(SpinnerView spinner, JsonMap properties) {
        String color = properties.getString("borderColor");
        Integer c = ResourceUtils.parseColor(color);
    }

    private void applyMode(SpinnerView spinner, JsonMap properties) {


    }

    private void applyItems(SpinnerView spinner, JsonMap properties) {
        List<String> list = properties.getList("items", String.class);
        if (null != list) {
            setItems(spinner, list);
        }
    }

    /**
     * Public so that the factory's setData can reuse it. A null list leaves the current items
     * untouched.
     */
    public void setItems(SpinnerView spinner, List<String> items) {
        if (null != items) {
            StringSpinnerAdapter adapter = (StringSpinnerAdapter) spinner.getAdapter();
            clearAdapter(adapter);
            for (int i = 0; i < items.size(); i++) {
                adapter.add(items.get(i));
            }
            postLayout(spinner);
        }
    }

    private void clearAdapter(ArrayAdapter<String> adapter) {
        // Count is captured first because each remove shrinks the adapter; removing item 0 that
        // many times empties it.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            adapter.remove(adapter.getItem(0));
        }
    }

    private void postLayout(final SpinnerView spinner) {
        // requestLayout is queued through the host's post so that it runs after the adapter
        // changes.
        getHost().post(new Runnable() {
            @Override
            public void run() {
                spinner.requestLayout();
            }
        });
    }
}
