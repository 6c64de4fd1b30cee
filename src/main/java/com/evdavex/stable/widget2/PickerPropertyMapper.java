/*
 * Copies script-side properties onto a PickerView and reads its value back. write walks the
 * incoming keys and sends each known one to a setter. Setters for mode, start, end, fields and a
 * string value rebuild the date or time columns inside the view. range and setData replace the
 * column model with parsed columns, and value presets the selected indices.
 */
package com.evdavex.stable.widget2;

import java.util.ArrayList;
import java.util.List;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.picker.PickerData;
import com.evdavex.stable.util2.StringUtils;

public class PickerPropertyMapper extends ComponentModule<PickerView> {

    public PickerPropertyMapper(RefererListener host) {
        super(host);
    }

    @Override
    public void write(PickerView picker, JsonMap props) {
        // Keys are applied in keySet iteration order, and a later call can override an earlier
        // one. For example, "range" after "mode":"date" replaces the date columns, and "mode"
        // after a list "value" rebuilds the panel selection from the text value.
        for (String key : props.keySet()) {
            switch (key) {
                case "range-key":
                    applyRangeKey(picker, props);
                    break;
                case "header-text":
                    applyHeaderText(picker, props);
                    break;
                case "mode":
                    applyMode(picker, props);
                    break;
                case "range":
                    applyRange(picker, props);
                    break;
                case "start":
                    applyStart(picker, props);
                    break;
                case "fields":
                    applyFields(picker, props);
                    break;
                case "end":
                    applyEnd(picker, props);
                    break;
                case "value":
                    applyValue(picker, props);
                    break;

            }
        }
    }

    @Override
    public Object read(PickerView view, String name) {
        // Only "value" is served here, as the panel's selected indices; every other name falls
        // back to the base module.
        switch (name) {
            case "value":
                return view.getValue();
            default:
                return super.read(view, name);
        }
    }

    private void applyRangeKey(PickerView picker, JsonMap props) {
        String rangeKey = props.getString("range-key");
        // A null range-key is ignored, so a label already set stays on the model.
        if (null != rangeKey) {
            picker.setRangeKey(rangeKey);
        }
    }

    private void applyHeaderText(PickerView picker, JsonMap props) {
        picker.setHeaderText(props.getString("header-text"));
    }

    private void applyMode(PickerView picker, JsonMap props) {
        String mode = props.getString("mode");
        // multiSelector, time and date all turn on multi. Only time and date reach setMode, so
        // "multiSelector" leaves the view's mode string as it was.
        picker.setMulti("multiSelector".equals(mode) || "time".equals(mode) || "date".equals(mode));
        if (StringUtils.areEqual("time", mode) || StringUtils.areEqual("date", mode)) {
            picker.setMode(mode);
        }
    }

    private void applyRange(PickerView picker, JsonMap props) {
        // Parses the "range" entry into column data; setRangeKey later relabels it if a key is
        // set.
        PickerData pickerModel = PickerData.parseColumns(props, "range");
        picker.setPickerModel(pickerModel);
    }

    private void applyStart(PickerView picker, JsonMap props) {
        picker.setStart(props.getString("start"));
    }

    private void applyFields(PickerView picker, JsonMap props) {
        // Falls back to "day" when "fields" is absent.
        picker.setDateUnit(props.optString("fields", "day"));
    }

    private void applyEnd(PickerView picker, JsonMap props) {
        picker.setEnd(props.getString("end"));
    }

    private void applyValue(PickerView picker, JsonMap props) {

        // A list is taken as one selected index per column, and an Integer as a single column's
        // index. A String is stored as text for time/date parsing, and any other type is ignored.
        Object v = props.opt("value");
        List<Integer> value = new ArrayList<>();
        if (v instanceof List) {
            // 插入多组数据
            for (Integer e : (List<Integer>) v) {
                value.add(e);
            }

        } else if (v instanceof Integer) {
            //插入单组数据
            value.add((int) v);
        } else {
            // A string value does not select panel indices directly; in time or date mode
            // setValueText re-parses it and rebuilds the model.
            if (v instanceof String) {
                picker.setValueText((String) v);
            }
            return;
        }
        picker.setPanelValue(value);
    }

    /**
     * Entry point for the factory's setData method; it reads the "data" key instead of "range".
     */
    public void applyData(PickerView picker, JsonMap properties) {
        PickerData pickerModel = PickerData.parseColumns(properties, "data");
        picker.setPickerModel(pickerModel);
    }
}
