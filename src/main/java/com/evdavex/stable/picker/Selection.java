/*
 * Holds one picker column's choice: the column index, fixed at construction, plus the shown text
 * and a numeric value that DateTimePicker sets.
 */
package com.evdavex.stable.picker;

public class Selection {

    private String text;
    private int value;
    private int index;

    public Selection(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
