/*
 * Keeps a view's state styles in a SparseArray that is attached to the view as a tag, keyed by
 * state id, with 0 for the default. applyState fills the map ahead of time. applyStateChange later
 * looks up the state that changed and applies either that state's style or the default, through a
 * ViewAttributeBinder bound to the page host.
 */
package com.evdavex.stable.state;

import android.util.SparseArray;
import android.view.View;

import com.evdavex.stable.background.ViewAttributeBinder;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

/**
 * State styles of a view (:active, :focus, :checked, :disabled): kept on the view, applied when it
 * enters the state and replaced by its default style when it leaves it.
 */
public final class StateViews {

    /**
     * Tag key the style map is stored under; reads and writes must both use it, and no other value
     * may be stored under this key on the same view.
     */
    private static final int TAG_STATE_STYLES = 0x7f040025;

    private StateViews() {
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<JsonMap> stylesOf(View view, boolean create) {
        // The unchecked cast relies on this class being the only writer of this tag.
        SparseArray<JsonMap> styles = (SparseArray<JsonMap>) view.getTag(TAG_STATE_STYLES);
        // Only the writer creates the map; lookups pass false, so a view with no state styles
        // never gets a tag.
        if (styles == null && create) {
            styles = new SparseArray<JsonMap>();
            view.setTag(TAG_STATE_STYLES, styles);
        }
        return styles;
    }

    /**
     * Keeps the style of one state (0 for the default style) for later state changes.
     */
    public static void applyState(View view, int state, JsonMap style) {
        // A later call for the same state replaces the earlier style.
        stylesOf(view, true).put(state, style);
    }

    /**
     * A negative id (such as -state_enabled for :disabled) names the same state as its absolute
     * value.
     */
    public static void applyStateChange(RefererListener host, View view, boolean entered, int stateId) {
        SparseArray<JsonMap> styles = stylesOf(view, false);
        if (styles == null) {
            return;
        }
        JsonMap stateStyle = styles.get(Math.abs(stateId));
        // A view with no style for this state is left unchanged, both when it enters the state and
        // when it leaves it.
        if (stateStyle == null) {
            return;
        }
        // Leaving a state restores the default style (id 0). If no default is stored, or it is
        // empty, nothing is applied and the state's style stays in effect.
        JsonMap style = entered ? stateStyle : styles.get(0);
        if (style != null && !style.isEmpty()) {
            // A new JsonMap is built from the stored one for every application.
            new ViewAttributeBinder(host).applyStyles(view, new JsonMap(style));
        }
    }
}
