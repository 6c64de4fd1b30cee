/*
 * Serves as the base LinearLayout for tab bars and as the click listener for their items. A click
 * on a view whose id is DOUBLE_TAP_ID goes to the double-tap listener when DoubleTapUtil reports a
 * second tap in time. Other clicks go to the action listener with the view's id and tag. The class
 * also keeps a hidden flag, offers dp conversion helpers and reports a generated id.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.animation2.IdGenerator;
import com.evdavex.stable.web2.AppEnvironment;

public class TabBarBase extends LinearLayout implements View.OnClickListener {
    /**
     * Both ids are drawn from IdGenerator once, at class load.
     */
    public static final int BASE_ID = IdGenerator.nextId();
    public static final int DOUBLE_TAP_ID = IdGenerator.nextId();
    private ItemActionListener clickListener;
    private ItemClickListener doubleTapListener;
    private int generatedId = ViewIds.generateId(this);
    private boolean hidden;

    public static final int dpToPx(int value) {
        return AppEnvironment.dpToPx(value);
    }

    public static final int pxToDp(int value) {
        return AppEnvironment.pxToDp(value);
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public boolean handleDoubleTap(View view) {
        ItemClickListener itemClickListener = this.doubleTapListener;
        boolean handled = false;
        // Reports the click as handled only when a double-tap listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view.getId(), view);
            handled = true;
        }
        return handled;
    }

    /**
     * Always returns the id generated at construction, so any id set through setId is not what
     * getId reports.
     */
    @Override
    public int getId() {
        return this.generatedId;
    }

    public TabBarBase(Context context) {
        super(context);
    }

    public final void setClickListener(ItemActionListener itemActionListener) {
        this.clickListener = itemActionListener;
    }

    public final void setDoubleTapListener(ItemClickListener itemClickListener) {
        this.doubleTapListener = itemClickListener;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Subclasses override this to animate; here it only stores the flag.
     */
    public void setHidden(boolean hidden, boolean animate) {
        setHidden(hidden);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A first tap on a DOUBLE_TAP_ID view, or one outside the timeout, falls through to the
        // click listener. Every such tap still updates DoubleTapUtil's shared state.
        if (id == DOUBLE_TAP_ID && DoubleTapUtil.isDoubleTap(view)) {
            handleDoubleTap(view);
        } else if (this.clickListener != null) {
            this.clickListener.onItemAction(id, view.getTag());
        }
    }
}
