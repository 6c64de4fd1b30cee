/*
 * Puts a SwipeLayout over the whole frame and routes its refresh callbacks into the frame's
 * notifications. The layout starts disabled and is turned on only by setRefreshVisible with
 * forceVisible, which also applies the bgColor and pathColor options. Subclasses place their
 * content inside it with addContent and can drive the spinner with setSwipeLayoutRefreshing.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.widget.SwipeLayout;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;

public abstract class SwipeRefreshHost extends AbstractRefreshFrame implements SwipeLayout.RefreshListener {

    private SwipeLayout swipeLayout;

    @Override
    public void onRefresh() {
        // Called by the SwipeLayout when the user pulls it down.
        notifyRefreshing();
    }

    @Override
    public void startRefresh() {
        // Read before setting, so notifySuccess fires only when this call starts the spinner, not
        // when it was already running.
        boolean refreshing = swipeLayout.isRefreshing();
        setSwipeLayoutRefreshing(true);
        if (!refreshing) {
            notifySuccess();
        }
    }

    @Override
    public void setRefreshVisible(UZModuleContext moduleContext, boolean forceVisible) {
        // Without forceVisible the call is ignored, and the layout stays disabled if it was never
        // forced on.
        if (!forceVisible) {
            return;
        }

        setModuleContext(moduleContext);
        swipeLayout.setEnabled(true);

        if (moduleContext != null) {

            if (!moduleContext.isNull("bgColor")) {
                String value = moduleContext.optString("bgColor");
                int color = StringUtils.parseColor(value);
                setBgColor(color);
            }

            if (!moduleContext.isNull("pathColor")) {
                Object value = moduleContext.opt("pathColor");
                // pathColor may be one color string or a JSON array. Each array element is turned
                // into a string and parsed in order.
                if (value instanceof String) {
                    int color = StringUtils.parseColor(value.toString());
                    setPathColors(new int[]{color});
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    int[] colors = new int[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        String string = array.opt(i).toString();
                        colors[i] = StringUtils.parseColor(string);
                    }
                    setPathColors(colors);
                }
            }
        }
    }

    protected void setBgColor(int color) {
        swipeLayout.setProgressBackgroundColorSchemeColor(color);
    }

    protected void setPathColors(int[] colors) {
        swipeLayout.setColorSchemeColors(colors);
    }

    /**
     * Content fills the swipe layout, which in turn fills the frame.
     */
    protected void addContent(View content) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);
        swipeLayout.addView(content);
    }

    public SwipeRefreshHost(Context context) {
        super(context);
        initSwipeLayout();
    }

    private void initSwipeLayout() {
        swipeLayout = new SwipeLayout(getContext());

        swipeLayout.setColorSchemeColors(0xff0f9d58, 0xffdb4437,
                0xff4285f4, 0xfff4b400);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setEnabled(false);

        addView(swipeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void finishRefresh() {
        setSwipeLayoutRefreshing(false);
        // Stops the spinner and notifies release even when no refresh was running.
        notifyRelease();
    }

    protected void setSwipeLayoutRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

}
