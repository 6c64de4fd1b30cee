/*
 * ArrayAdapter of strings that applies an optional text colour and text style to the views it
 * returns from getView. Each setter triggers notifyDataSetChanged so that the shown rows are
 * redrawn.
 */
package com.evdavex.stable.widget2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.style3.TextStyle;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private Integer padding;
    private TextStyle textStyle;

    public StringSpinnerAdapter(Context context) {
        // Uses the platform's simple spinner item layout for the closed view.
        this(context, android.R.layout.simple_spinner_item);
    }

    public StringSpinnerAdapter(Context context, int id) {
        super(context, id);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setPadding(Integer padding) {
        this.padding = padding;
        // The stored value is used as the text colour, and notifyDataSetChanged redraws the rows
        // with it.
        notifyDataSetChanged();
    }

    public void setTextStyle(TextStyle style) {
        this.textStyle = style;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only views from getView are styled; dropdown rows come from getDropDownView, which is
        // not overridden here.
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        if (tv != null) {
            if (null != padding) {
                int value = padding;
                // The same colour is passed for both colour arguments.
                TextStyler.setTextColors(tv, value, value);
            }
            if (null != textStyle) {
                TextStyler.applyTextStyle(tv, textStyle);
            }
        }
        return view;
    }


}
