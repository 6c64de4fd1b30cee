/*
 * Picker widget that opens a PickerPanel on click and turns panel results into script events.
 * Properties arrive through setters. For time and date mode, each setter re-runs initTime or
 * initDate, which parse the text value into column indices, preset the panel and rebuild the
 * column model. dispatchEvent maps the panel's result id to cancel, change or columnchange events
 * on the subscriptions fetched when the picker opens.
 */
package com.evdavex.stable.widget2;

import android.view.View;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.picker.PickerData;
import com.evdavex.stable.picker.PickerPanel;
import com.evdavex.stable.picker.Selection;
import com.evdavex.stable.util2.DateUtils;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends BaseView implements ItemSource {

    /**
     * "selector" until setMode receives time or date; initDate stores it as the model's hint, and
     * dispatchEvent compares against it.
     */
    public String mode = "selector";
    private String rangeKey;
    /**
     * Empty start, end and value mean unset: initDate uses base year 1900 and today's date, and
     * initTime uses the current time.
     */
    private String start = "";
    private String end = "";
    private String value = "";
    private PickerData pickerModel;
    public PickerView(RefererListener host) {
        super(host.getContext());
        this.host = host;

        // bindEvents creates pickerPanel, so it must run in the constructor before any setter
        // touches the panel.
        bindEvents(host);
    }



    private PickerPanel pickerPanel;
    private RefererListener host;
    private boolean multi;
    /**
     * Null until the first open, and re-fetched on every open; events raised while it is null are
     * dropped.
     */
    private ScriptObject eventSink;
    private String dateUnit = "day";


    /**
     * Stored unconditionally, but the columns are rebuilt only if date mode is already active; a
     * later setMode("date") picks the stored unit up.
     */
    public void setDateUnit(String fields) {
        this.dateUnit = fields;
        if (StringUtils.areEqual(mode, "date")) {
            initDate();
        }

    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRangeKey(String rangeKey) {
        this.rangeKey = rangeKey;
        if (null != pickerModel) {
            pickerModel.setLabel(rangeKey);
        }
    }

    public void setHeaderText(String text) {
        this.pickerPanel.setMiddleText(text);
    }

    /**
     * Joins selection texts with ":" in time mode and "-" otherwise, dropping the last character
     * of each text in date mode. Example: date texts "2020a","6b" give "2020-6", and time texts
     * "08","30" give "08:30".
     */
    private String formatValue(List<Selection> list, String mode) {
        String flag = StringUtils.areEqual("time", mode) ? ":" : "-";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String t = list.get(i).getText();
            if (StringUtils.areEqual("date", mode)) {
                t = t.substring(0, t.length() - 1);
            }
            int c = list.size() - 1;
            b.append(t);
            if (i != c) {
                b.append(flag);
            }
        }
        return b.toString();
    }

    private void bindEvents(RefererListener host) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickerOpen();
            }
        });
        pickerPanel = new PickerPanel();
        pickerPanel.setOnResultListener(new PickerPanel.OnResultListener() {
            @Override
            public void onResult(int id, List<Selection> selections) {
                dispatchEvent(id, selections);
            }
        });
    }

    private void dispatchEvent(int id, List<Selection> selections) {
        if (null == eventSink) {
            return;
        }
        // One id signals cancel, the next signals confirmation, and any other id is treated as a
        // single-column change.
        if (-1627127801 == id) {
            eventSink.callFunction("cancel");
            return;
        }
        if (-1627127800 == id) {
            // A confirmation with no selections sends nothing.
            if (null == selections || selections.isEmpty()) return;
            Object value;
            // In single mode the first selection's value is sent, except in date mode (year unit),
            // where the formatted text is sent.
            if (!multi) {
                if (StringUtils.areEqual(mode, "date")) {
                    value = formatValue(selections, mode);
                } else {
                    value = selections.get(0).getValue();
                }
            } else {
                // Multi results are formatted as text only when the model's hint is time or date,
                // as set by initTime/initDate; otherwise the list of selected values is sent.
                if (StringUtils.areEqual(pickerModel.getHint(), "time") || StringUtils.areEqual(pickerModel.getHint(), "date")) {
                    value = formatValue(selections, pickerModel.getHint());
                } else {
                    List<Integer> list = new ArrayList<>();
                    for (Selection selection : selections) {
                        list.add(selection.getValue());
                    }
                    value = list;
                }

            }
            EventDetail detail = new EventDetail();
            detail.put("value", value);
            eventSink.invokeFunction("change", detail);
            return;
        }
        // A column change reports only the first selection's value and its column index.
        Selection selection = selections.get(0);
        EventDetail detail = new EventDetail();
        detail.put("value", selection.getValue());
        detail.put("column", selection.getIndex());
        eventSink.invokeFunction("columnchange", detail);

    }

    public void setPickerModel(PickerData pickerModel) {
        this.pickerModel = pickerModel;
        if (null != rangeKey) {
            pickerModel.setLabel(rangeKey);
        }
        // The panel receives the new model immediately only while it is showing; otherwise the
        // model is passed on the next open.
        if (null != this.pickerModel && pickerPanel.isShowing()) {
            pickerPanel.setPickListener(this.pickerModel);
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
        if (StringUtils.areEqual(mode, "time")) {
            initTime();
        } else if (StringUtils.areEqual(mode, "date")) {
            initDate();
        }
    }

    /**
     * Like setEnd and setValueText, this rebuilds the columns and resets the panel selection
     * whenever mode is time or date.
     */
    public void setStart(String start) {
        this.start = start;
        if (StringUtils.areEqual(mode, "time")) {
            initTime();
        } else if (StringUtils.areEqual(mode, "date")) {
            initDate();
        }
    }

    public void setEnd(String end) {
        this.end = end;
        if (StringUtils.areEqual(mode, "time")) {
            initTime();
        } else if (StringUtils.areEqual(mode, "date")) {
            initDate();
        }
    }

    public void setValueText(String value) {
        this.value = value;
        if (StringUtils.areEqual(mode, "time")) {
            initTime();
        } else if (StringUtils.areEqual(mode, "date")) {
            initDate();
        }
    }

    public void setPanelValue(List<Integer> value) {
        pickerPanel.setSelectedIds(value);
    }

    /**
     * Turns the "-"-separated value into zero-based column indices. Example: "2021-03-15" with no
     * start and unit "day" gives [121, 2, 14]. Unit "month" gives [121, 2] with multi on, and unit
     * "year" gives [121] with multi off.
     */
    private void initDate() {
        if (StringUtils.isEmpty(value)) {
            value = DateUtils.formatDate(System.currentTimeMillis());
        }
        List<Integer> v = new ArrayList<>();
        String[] s = value.split("-");
        // The year column counts from the start year, so start "2000-01-01" makes year 2021 index
        // 21.
        int b = StringUtils.isEmpty(start) ? 1900 : Integer.parseInt(start.split("-")[0]);
        v.add(Integer.parseInt(s[0]) - b);
        if (!StringUtils.areEqual(dateUnit, "year")) {
            setMulti(true);
            v.add(Integer.parseInt(s[1]) - 1);
            if (StringUtils.areEqual(dateUnit, "day")) {
                v.add(Integer.parseInt(s[2]) - 1);
            }
        } else {
            setMulti(false);
        }

        setPanelValue(v);
        // The selection is set before the model is rebuilt. The hint carries mode for result
        // formatting, and description, tag and unit carry dateUnit, start and end.
        pickerModel = PickerData.createDateColumns(dateUnit, start, end);
        pickerModel.setHint(mode);
        pickerModel.setDescription(dateUnit);
        pickerModel.setTag(start);
        pickerModel.setUnit(end);
    }

    /**
     * Expects "H:M" text. For example, "08:30" selects index 8 in the first column and 30 in the
     * second.
     */
    private void initTime() {
        if (StringUtils.isEmpty(value)) {
            value = DateUtils.getCurrentTime();
        }
        List<Integer> v = new ArrayList<>();
        String[] s = value.split(":");
        v.add(Integer.parseInt(s[0]));
        v.add(Integer.parseInt(s[1]));
        setPanelValue(v);
        pickerModel = PickerData.createTimeColumns();
        pickerModel.setHint(mode);
        pickerModel.setTag(start);
        pickerModel.setUnit(end);
    }

    /**
     * Subscriptions are looked up on each open, so listeners registered after creation still
     * receive results.
     */
    private void onPickerOpen() {
        eventSink = host.getRegistry().getSubscriptionsOf(this);
        pickerPanel.show(getContext(), pickerModel);
        pickerPanel.showIfHidden();
    }

    /**
     * Returns column indices, not the formatted text that the change event carries.
     */
    public List<Integer> getValue() {
        return pickerPanel.getSelectedIds();
    }

    @Override
    public void reload() {

    }

    @Override
    public String toString() {
        return "[picker]";
    }

    @Override
    public int size() {
        return 4;
    }

    @Override
    public NamedValue values() {
        return null;
    }
}
