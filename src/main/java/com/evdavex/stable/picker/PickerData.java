/*
 * Holds the value columns a picker wheel shows, plus optional label, hint, tag, unit and
 * description text. Columns come either from an options array through parseColumns or from
 * factories that generate time or date ranges. The getters return the stored lists themselves.
 */
package com.evdavex.stable.picker;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerData {
    private List<List<Object>> columns = new ArrayList<>();
    private String label;
    private String hint;
    private String tag;
    private String unit;
    private String description;

    public static PickerData createTimeColumns(){
        PickerData data = new PickerData();
        for (int cIdx = 0; cIdx < 2; ++cIdx) {
            List<Object> numbers = new ArrayList<>();
            int limit = cIdx == 0 ? 24 : 60;
            for (int num = 0; num < limit; num++) {
                // Values below 10 are stored as zero-padded strings and the rest as Integer, so
                // one column mixes types: 5 becomes "05", but 15 stays 15.
                numbers.add(num < 10 ? "0" + num : num);
            }
            data.addColumn(numbers);
        }
        return data;
    }

    public void addColumn(List<Object> column) {
        this.columns.add(column);
    }

    public List<Object> getFirstColumn() {
        // Throws when no column was added, as happens after parseColumns on a missing or empty
        // array.
        return this.columns.get(0);
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public List<List<Object>> getColumns() {
        return columns;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static PickerData parseColumns(JsonMap options, String key) {
        PickerData data = new PickerData();
        List<Object> items = options.getArray(key);
        if (items != null && items.size() > 0) {
            // The first element decides the shape: if it is a list, every element is cast to a
            // column without checking; otherwise the whole array becomes a single column.
            if (items.get(0) instanceof List) {
                int cCount = items.size();
                for (int cIdx = 0; cIdx < cCount; ++cIdx) {
                    data.addColumn((List<Object>) items.get(cIdx));
                }
            } else {
                data.addColumn(items);
            }
        }
        return data;
    }

    public static PickerData createDateColumns(String type, String start, String end) {
        // Empty bounds fall back to fixed defaults.
        if (StringUtils.isEmpty(start)) {
            start = "1900-01-01";
        }
        if (StringUtils.isEmpty(end)) {
            end = "2100-10-31";
        }
        PickerData data = new PickerData();
        // "year" gives one column, "month" two, and any other type three.
        int cCount = 3;
        if (StringUtils.equals(type, "year")) {
            cCount = 1;
        } else if (StringUtils.equals(type, "month")) {
            cCount = 2;
        }
        for (int cIdx = 0; cIdx < cCount; ++cIdx) {
            List<Object> items = new ArrayList<>();
            int begin = 1;
            int finish;
            String tag;
            if (cIdx == 0) {
                // Only the year part of each bound is used, parsed from the text before the first
                // '-'; a non-numeric year throws NumberFormatException. For example, "2020-05-01"
                // to "2022-01-01" gives three year entries, 2020 to 2022.
                begin = Integer.parseInt(start.split("-")[0]);
                finish = Integer.parseInt(end.split("-")[0]);
                tag = "年";
            } else {
                // Months always run 1 to 12 and days 1 to 31, whatever the month or the bounds.
                finish = cIdx == 1 ? 12 : 31;
                tag = cIdx == 1 ? "月" : "日";
            }
            int num = begin;
            while (num <= finish) {
                // Each entry is zero-padded below 10 and suffixed with the column's tag character,
                // so 3 in the month column becomes "03" plus that tag.
                items.add((num < 10 ? "0" + num : "" + num) + tag);
                num += 1;
            }
            data.addColumn(items);
        }
        return data;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return this.label;
    }

    public String getHint() {
        return this.hint;
    }

    public String getTag() {
        return this.tag;
    }

    public int getColumnCount() {
        return this.columns.size();
    }
}
