/*
 * Wraps one RecyclerView item view as a ViewHolder with a fixed tag string and a mutable enabled
 * flag that starts out true.
 */
package com.evdavex.stable.listview;

import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 列表项的ViewHolder
 */
public class ListItemWrapper extends RecyclerView.ViewHolder
{

    public final String tag;
    public boolean enabled;

    public ListItemWrapper(View itemView, String tag)
    {
        super(itemView);
        this.tag = tag;
        this.enabled = true;
    }

    public boolean isContentView()
    {
        View view = this.itemView;
        // instanceof is already false for null, so a missing item view simply yields false.
        return view != null && view instanceof ListBoundary;
    }


    /**
     * 设置为占满一行
     */
    public void setFullSpan()
    {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Spanning applies only to staggered-grid layout params; under any other layout manager,
        // or before params are attached, the call does nothing.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
    }

    @Override
    public String toString()
    {
        return itemView + super.toString();
    }
}
