/*
 * Pull-to-refresh indicator view. It stores a pixel threshold, a header/footer type and a numeric
 * state. Each PullIndicator callback is forwarded to at most one StateListener, usually the
 * forwarder set up by RefreshHeaderManager, and does nothing while none is set. Changing the state
 * through setState notifies every registered OffsetListener.
 */
package com.evdavex.stable.refresh;

import java.util.ArrayList;
import java.util.List;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

public class RefreshHeaderView extends BaseView implements PullIndicator {
    /**
     * Stored as given; the parser passes an already rounded pixel value.
     */
    private int threshold;

    private StateListener listener;

    private int type = 0;
    /**
     * Starts at 0, so an initial setState(0) notifies nobody.
     */
    private int state;
    private  List<OffsetListener> offsetListeners;

    @Override
    public void addOffsetListener(OffsetListener listener) {
        // Null listeners are dropped silently. Duplicates are kept and would be called twice.
        if (listener != null) {
            offsetListeners.add(listener);
        }
    }

    @Override
    public int getThreshold() {
        return getConfiguredThreshold();
    }

    public RefreshHeaderView(RefererListener app) {
        this(app, 0);
    }

    public RefreshHeaderView(RefererListener app ,int type) {
        super(app);
        // setType only stores the field, so calling it before the list exists is fine.
        setType(type);
        offsetListeners = new ArrayList<>();
    }

    @Override
    public void onPulling(int offset) {
        if (listener != null) {
            listener.onPulling(offset);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public int getConfiguredThreshold() {
        return threshold;
    }

    public StateListener getListener() {
        return listener;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Falls back through three sources. For a view not yet measured whose layout height is
     * WRAP_CONTENT (-2) or MATCH_PARENT (-1), both checks fail and the header or footer default is
     * used.
     */
    @Override
    public int getPreferredHeight() {
        int height = getMeasuredHeight();
        if (height <= 0) {
            height = getLayoutParams() != null ? getLayoutParams().height : 0;
        }
        if (height <= 0) {
            height = type == 0 ? HEADER_HEIGHT : FOOTER_HEIGHT;
        }
        return height;
    }

    @Override
    public void onForceRefresh() {
        if (listener != null) {
            listener.onForceRefresh();
        }
    }

    @Override
    public void onRefreshing() {
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    @Override
    public void onRelease() {
        if (listener != null) {
            listener.onRelease();
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        return "[refresh]";
    }

    /**
     * Listeners are called only on a real change, and they receive the new state value.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            for (OffsetListener listener : offsetListeners) {
                listener.onOffsetChanged(this.state);
            }
        }
    }
}
