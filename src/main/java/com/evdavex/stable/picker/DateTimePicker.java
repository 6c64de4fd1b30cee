/*
 * Lays out a horizontal row of WheelView columns that shows picker data and keeps the current
 * choice of each column as a list of Selection objects. setData fills either one column or
 * several. It reuses existing wheels and their selected positions, creates missing wheels with
 * equal weight, and removes surplus ones. Text size and selected colour set on the picker are
 * remembered and applied to columns added later. When a wheel in a multi-column picker changes,
 * every column is re-read into the selection list, date and time pickers are pulled back inside
 * their begin and end bounds, and the listener gets the changed column's selection.
 */
package com.evdavex.stable.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.util2.DateUtils;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DateTimePicker extends LinearLayout {

    private float textSize;
    private int selectedColor;
    /**
     * One Selection per column, in column order; setData replaces the list, and the wheel
     * listeners and setColumnValue update its entries.
     */
    private List<Selection> items;
    /**
     * Receives the whole selection list from a single-column wheel, but only the changed column's
     * Selection from a multi-column wheel.
     */
    private OnDataChangedListener listener;

    public List<Selection> getItems() {
        return items;
    }

    /**
     * Only the first column's content height is returned; 0 if no column exists yet.
     */
    public int getValue() {
        final WheelView wheelView = getColumn(0);
        return wheelView != null ? wheelView.getContentHeight() : 0;
    }

    public DateTimePicker(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * textSize and selectedColor are applied only when previously set to a positive value, so
     * columns added later match the ones already styled.
     */
    public void addColumn(WheelView wheelView, int index) {
        if (textSize > 0F) {
            wheelView.setTextSize(textSize);
        }
        if (selectedColor > 0) {
            wheelView.setSelectedColor(selectedColor);
        }
        super.addView(wheelView, index); // 明确调用原方法
    }

    public int getColumnCount() {
        return super.getChildCount(); // 明确调用原方法
    }

    public void removeColumn(int index) {
        super.removeViewAt(index); // 明确调用原方法
    }

    /**
     * Returns null rather than throwing when index is outside 0..count-1 or the child there is not
     * a WheelView, so every caller checks for null.
     */
    public WheelView getColumn(int index) {
        if (index < 0 || index >= getColumnCount()) {
            return null;
        }

        View child = getChildAt(index);
        if (child == null || !(child instanceof WheelView)) {
            return null;
        }

        return (WheelView) child;
    }

    /**
     * Only the false case acts, turning off cyclic scrolling on each wheel; passing true leaves
     * the wheels as they are.
     */
    public void setScrollable(boolean scrollable) {
        if (!scrollable) {
            int count = getColumnCount();
            for (int i = 0; i < count; i++) {
                WheelView wheelView = getColumn(i);
                if (wheelView != null) {
                    wheelView.disableCyclic();
                }
            }
        }
    }

    /**
     * Stores the colour so that addColumn applies it to columns added later, then applies it to
     * every existing wheel.
     */
    public void setItemPadding(int color) {
        selectedColor = color;

        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            WheelView wheelView = getColumn(i);
            if (wheelView != null) {
                wheelView.setSelectedColor(color);
            }
        }
    }

    /**
     * Follows the same pattern as setItemPadding: the size is kept for later columns and pushed to
     * the current ones.
     */
    public void setTextSize(float size) {
        textSize = size;

        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            WheelView wheelView = getColumn(i);
            if (wheelView != null) {
                wheelView.setTextSize(size);
            }
        }
    }

    /**
     * The value is not stored, so only the columns that exist now get this maximum length.
     */
    public void setItemColor(int maxLength) {
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            WheelView wheelView = getColumn(i);
            if (wheelView != null) {
                wheelView.setMaxLength(maxLength);
            }
        }
    }

    /**
     * Null or column-less data leaves the picker and its selection list untouched; otherwise the
     * list is replaced before the columns are filled, so no old entry survives.
     */
    public void setData(PickerData pickerData) {
        if (pickerData == null || pickerData.getColumnCount() == 0) {
            return;
        }

        items = new ArrayList<Selection>();
        // More than one column goes through populate, whose wheels re-read every column and may
        // clamp dates; a single column gets a simpler listener.
        if (pickerData.getColumnCount() > 1) {
            populate(pickerData);
        } else {
            populateSingle(pickerData);
        }

    }

    /**
     * Joins the current selection texts into a date or time string that adjustRange splits again.
     * Example: hint "date" with texts "2021年", "4月", "20日" drops the last character of each and
     * joins them with "-", giving "2021-4-20"; hint "time" with "08", "30" gives "08:30".
     */
    private String buildText(PickerData pickerData) {
        List<Selection> items = getItems();
        String format = StringUtils.isEqual("time", pickerData.getHint()) ? ":" : "-";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(StringUtils.isEqual("date", pickerData.getHint()) ? items.get(i).getText().substring(0, items.get(i).getText().length() - 1) : items.get(i).getText());
            if (i != items.size() - 1) {
                sb.append(format);
            }

        }
        return sb.toString();
    }

    /**
     * A zero width with weight 1 makes all columns share the row width equally.
     */
    private WheelView createColumn() {
        final WheelView wheelView = new WheelView(getContext());
        final LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1F;
        wheelView.setLayoutParams(params);
        return wheelView;
    }

    private void populateSingle(PickerData pickerData) {
        // An empty list gets one blank entry so that list.get(selected) below has an element.
        List<String> list = toStrings(pickerData.getFirstColumn(), pickerData.getLabel());
        if (list.size() == 0) {
            list.add("");
        }

        // Reuses the wheel at column 0 and its selected position if it exists; a new wheel starts
        // at position 0 and gets no tag.
        int index = 0;
        WheelView wheelView = getColumn(index);
        int selected;
        if (wheelView == null) {
            wheelView = createColumn();
            addColumn(wheelView, index);
            // 不绑定 tag
            selected = 0;
        } else {
            selected = wheelView.getSelectedIndex();
        }

        // Example: a wheel left at position 5 that now gets 3 items falls back to position 0.
        if (selected >= list.size()) { // 避免选择无效判断
            selected = 0;
        }
        wheelView.setItems(list);
        wheelView.setSelectedIndex(selected);
        Selection selection = new Selection(index);
        selection.setText(list.get(selected));
        selection.setValue(selected);
        // Sets the entry when the list already has one for this column and otherwise appends it;
        // after setData's fresh list this appends.
        if (items.size() > index) {
            items.set(index, selection);
        } else {
            items.add(index, selection);
        }
        // Nothing is recorded while no listener is set; otherwise column 0's entry is replaced and
        // the whole list is reported.
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, String selectedItem, int position) {
                if (listener != null) {
                    Selection selection = new Selection(index);
                    selection.setText(selectedItem);
                    selection.setValue(position);
                    items.set(index, selection);
                    listener.onDataChanged(items);
                }
            }
        });
    }

    /**
     * Fills one wheel per data column, keeping each existing wheel's position when it is still in
     * range of the new items.
     */
    private void populate(final PickerData pickerData) {
        final List<List<Object>> pickerDataList = pickerData.getColumns();
        int itemCount = pickerDataList.size();
        int columnCount = getColumnCount();
        if (columnCount > itemCount) {
            // 如果列数大于当前数据的列数，则移除多余的列表
            for (int i = columnCount - 1; i >= itemCount; i--) {
                // Counting down from the last index keeps the lower indices valid while views are
                // removed.
                removeColumn(i);
            }
        }
        // values and indices are shared by all the wheel listeners created in this call.
        final String[] values = new String[itemCount];
        final int[] indices = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            List<Object> data = pickerDataList.get(i);
            // An empty column gets one blank entry so that list.get(selected) below always has an
            // element; note this mutates the caller'selection list.
            if (data.size() == 0) {
                data.add("");
            }
            List<String> list = toStrings(data, pickerData.getLabel());

            final int index = i;
            WheelView wheelView = getColumn(index);
            int selected = 0;
            if (wheelView == null) { // 首次填充数据时需要创建
                wheelView = createColumn();
                // New wheels in multi-column mode carry their column number as the view tag.
                wheelView.setTag(Integer.valueOf(index));
                addColumn(wheelView, index);
            } else {
                selected = wheelView.getSelectedIndex();
            }

            if (selected >= list.size()) { // 避免选择无效判断
                selected = 0;
            }
            wheelView.setItems(list);
            wheelView.setSelectedIndex(selected);
            String selectedItem = list.get(selected);
            Selection selection = new Selection(index);
            selection.setText(selectedItem);
            selection.setValue(selected);
            if (items.size() > index) {
                items.set(index, selection);
            } else {
                items.add(index, selection);
            }
            values[index] = selectedItem;
            // Any wheel change rebuilds every column's entry from the wheels' current state, not
            // only the changed column's, then clamps and notifies.
            wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelView wheelView, String selectedItem, int position) {
                    int count = getColumnCount();
                    for (int j = 0; j < count; j++) {
                        WheelView nextColumn = getColumn(j);
                        if (nextColumn != null) {
                            String nextSelectedItem = nextColumn.getSelectedItem();
                            int nextPosition = nextColumn.getSelectedIndex();
                            values[j] = nextSelectedItem;
                            indices[j] = nextPosition;
                            Selection selection = new Selection(j);
                            selection.setText(nextSelectedItem);
                            selection.setValue(nextPosition);
                            if (items.size() > j) {
                                items.set(j, selection);
                            } else {
                                items.add(j, selection);
                            }
                        }
                    }
                    // Only "time" and "date" hints are clamped to the begin and end bounds; this
                    // may move other wheels and rewrite their entries.
                    if (StringUtils.isEqual(pickerData.getHint(), "time") || StringUtils.isEqual(pickerData.getHint(), "date")) {
                        updateColumns(pickerData);
                    }
                    if (listener != null) {
                        // The column is found from the wheel passed to the callback, and only its
                        // entry, possibly already clamped, goes to the listener.
                        int newIndex = indexOfChild(wheelView);
                        List<Selection> newItems = new ArrayList<>();
                        newItems.add(items.get(newIndex));
                        listener.onDataChanged(newItems);
                    }
                }
            });
        }
    }

    /**
     * The lower bound comes from the data's tag and the upper bound from its unit, and an empty
     * bound is skipped. Both adjustments receive the text built here, before either one runs.
     */
    private void updateColumns(PickerData pickerData) {
        String currentDate = buildText(pickerData);
        String begin = pickerData.getTag();
        String end = pickerData.getUnit();
        String format = StringUtils.isEqual("time", pickerData.getHint()) ? ":" : "-";

        // 处理最小值
        if (!StringUtils.isEmpty(begin)) {
            adjustRange(pickerData, true, begin, format, currentDate);
        }

        // 处理最大值
        if (!StringUtils.isEmpty(end)) {
            adjustRange(pickerData, false, end, format, currentDate);
        }
    }

    // 时间选择 日期选择 月份选择
    private void adjustRange(PickerData pickerData, boolean isMin, String range, String separator, String currentDate) {
        // Two parts mean year and month; any other count takes the year-month-day path. Date texts
        // are split on "-" and time texts on ":", both literal in a regex.
        String[] cur = currentDate.split(separator);
        int length = cur.length;
        if (length == 2) {
            adjustYearMonth(pickerData, isMin, range, separator, currentDate);
        } else {
            adjustYearMonthDay(pickerData, isMin, range, separator, currentDate);
        }
    }

    /*
     获取一个时间范围，分别设置开始时间和结束时间（时间1，时间2）

     第二列状态（开始时间：<时间1 ，结束时间：>时间2）：
     1、当第一列是开始时间的临界值，第二列超出开始时间的临界值时（比如<时间1），选中该临界值
     2、当第一列超出开始时间的临界值，第一列回到该临界值，第二列按需选中临界值
     3、当第一列是结束时间的临界值，第二列超出结束时间的临界值时（比如>时间2），选中该临界值

     修改同时赋值标签
     */
    private void adjustYearMonth(PickerData pickerData, boolean isMin, String range, String separator, String currentDate) {
        String[] cur = currentDate.split(separator);
        if (StringUtils.isEqual(pickerData.getDescription(), "month")) {
            // For description "month" the bound'selection day part is cut off, e.g. "2024-03-15" becomes
            // "2024-03".
            range = range.substring(0, range.lastIndexOf("-"));
        }
        // The bound is split with the same separator as the current text, so it must hold at least
        // two parts in that format.
        String year1 = range.split(separator)[0];
        String month1 = range.split(separator)[1];
        // 第一列是开始/结束时间的界限则第二列也需作出相应的变化
        if (Integer.parseInt(cur[0]) == Integer.parseInt(year1)) {
            // With the year already on the bound year, the month column moves to the bound month
            // when DateUtils reports the current text beyond the bound.
            if (isMin ? DateUtils.isDateBefore(currentDate, range, pickerData.getDescription()) : DateUtils.isDateAfter(currentDate, range, pickerData.getDescription())) {
                setColumnValue(pickerData, 1, month1);
            }
        }

        // isCurrent is true when the year itself is past the bound, meaning below the minimum year
        // or above the maximum year.
        boolean isCurrent = isMin ? Integer.parseInt(cur[0]) < Integer.parseInt(year1) : Integer.parseInt(cur[0]) > Integer.parseInt(year1);
        if (isCurrent) {
            // The year goes back to the bound year, and the month is then checked against the
            // bound using that year. Example: minimum "2020-05" and current "2019-03" set the year
            // to 2020 and test "2020-03".
            setColumnValue(pickerData, 0, year1);
            String ds = year1 + separator + cur[1];
            if (isMin ? DateUtils.isDateBefore(ds, range, pickerData.getDescription()) : DateUtils.isDateAfter(ds, range, pickerData.getDescription())) {
                setColumnValue(pickerData, 1, month1);
            }
        }
    }

    /**
     * Compares year, month and day as integers against a three-part bound; nothing changes unless
     * the current year equals the bound year.
     */
    private void adjustYearMonthDay(PickerData pickerData, boolean isMin, String range, String separator, String currentDate) {
        String[] cur = currentDate.split(separator);

        String year1 = range.split(separator)[0];
        String month1 = range.split(separator)[1];
        String day1 = range.split(separator)[2];

        if (Integer.parseInt(cur[0]) == Integer.parseInt(year1)) {
            if (Integer.parseInt(cur[1]) == Integer.parseInt(month1)) {
                // Example: minimum "2021-06-10" with current "2021-06-03" gives 3 < 10, so the day
                // column moves to 10.
                boolean isCurrent = isMin ? Integer.parseInt(cur[2]) < Integer.parseInt(day1) : Integer.parseInt(cur[2]) > Integer.parseInt(day1);
                if (isCurrent) {
                    setColumnValue(pickerData, 2, day1);
                }
            }
            // Example: minimum "2021-06-10" with current "2021-04-20" gives 4 < 6, so the month
            // moves to 6 and "2021-06-20" is then checked against the bound for the day.
            boolean isCurrent = isMin ? Integer.parseInt(cur[1]) < Integer.parseInt(month1) : Integer.parseInt(cur[1]) > Integer.parseInt(month1);
            if (isCurrent) {
                setColumnValue(pickerData, 1, month1);
                String ds = cur[0] + separator + month1 + separator + cur[2];
                if (isMin ? DateUtils.isDateBefore(ds, range, pickerData.getDescription()) : DateUtils.isDateAfter(ds, range, pickerData.getDescription())) {
                    setColumnValue(pickerData, 2, day1);
                }
            }
        }
    }

    /**
     * choice is the bare number taken from a bound, such as "6" or "2021".
     */
    private void setColumnValue(PickerData pickerData, int index, String choice) {
        WheelView wheelView = getColumn(index);
        String value = choice;

        if (StringUtils.isEqual("date", pickerData.getHint())) {
            if (index == 0) {
                value = choice + "年";
            } else if (index == 1) {
                value = choice + "月";
            } else if (index == 2) {
                value = choice + "日";
            }
        }

        // getColumn may return null, so index must name an existing column. For "date", year, month
        // and day texts get their suffixes so they match the wheel'selection items.
        wheelView.setSelectedItem(value);
        // The existing entry is updated in place rather than replaced.
        Selection selection = items.get(index);
        selection.setText(value);
        // A "time" hint stores the parsed number, so "08" gives 8; any other hint stores the
        // number minus one, so "6" gives 5.
        selection.setValue(StringUtils.isEqual(pickerData.getHint(), "time") ? Integer.parseInt(choice) : Integer.parseInt(choice) - 1);
    }

    /**
     * JsonMap elements show the value stored under label; when label is null or the element is not
     * a JsonMap, its toString text is used.
     */
    private List<String> toStrings(List<Object> data, String label) {
        List<String> items = new ArrayList<String>();
        for (Object object : data) {
            if (object instanceof JsonMap && label != null) {
                items.add(((JsonMap) object).getString(label));
            } else {
                items.add(object.toString());
            }
        }
        return items;
    }

    // region 设置Listener

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    // endregion

    public final void setSelectedIndices(List<Integer> selectedIndices) {
        // items must already exist, so setData has to run first. Only the first size() columns are
        // touched, and wheels already at the requested position are skipped.
        int count = selectedIndices.size();
        for (int i = 0; i < count; i++) {
            WheelView wheelView = getColumn(i);
            if (wheelView != null) {
                int index = selectedIndices.get(i).intValue();
                if (index == wheelView.getSelectedIndex()) {
                    continue;
                }
                // The entry is replaced with the item at the new position; the listener is not
                // notified here.
                wheelView.setSelectedIndex(index);
                Selection selection = new Selection(i);
                selection.setText(wheelView.getItem(index));
                selection.setValue(index);
                items.set(i, selection);
            }
        }
    }
}
