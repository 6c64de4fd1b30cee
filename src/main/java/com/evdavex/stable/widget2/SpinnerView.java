/*
 * Flex container that wraps an InternalSpinner and forwards adapter, listener and selection calls
 * to it. A click anywhere on the container opens the spinner, and after each layout change the
 * dropdown is widened to the container's width.
 */
package com.evdavex.stable.widget2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.layout.FlexContainer;

public class SpinnerView extends BaseView implements ItemSource {
    public SpinnerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setAlignItems(2);
        setFlexDirection(0);
        spinner = new InternalSpinner(context);
        FlexContainer.FlexContainerParams lp0 = new FlexContainer.FlexContainerParams(0, 0);
        spinner.setLayoutParams(lp0);
        addView(spinner);
        // Clicks on the whole container, not only the inner spinner, open the dropdown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSpinnerClick();
            }
        });
    }

    private InternalSpinner spinner;

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
        return spinner.getOnItemSelectedListener();
    }

    public void setSelection(int position, boolean animate) {
        // Goes to InternalSpinner's override, which also notifies the listener when the position
        // is unchanged.
        spinner.setSelection(position, animate);
    }


    @Override
    public void reload() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        // The dropdown width is updated only when bounds changed and the width is positive. For
        // example, l=10 and r=310 give a 300-pixel-wide dropdown.
        if (changed) {
            if (width > 0) {
                spinner.setDropDownWidth(width);
            }
        }
    }

    private void performSpinnerClick() {
        spinner.performClick();
    }

    @Override
    public String toString() {
        return "[select]";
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
