/*
 * Fixed table that pairs css pseudo-class names with Android state attribute ids. Callers walk it
 * through callbacks and never see the array. forEachState yields the name and id pairs in table
 * order. forEachId yields only the ids, with 0 placed before them.
 */
package com.evdavex.stable.state;

/**
 * The css pseudo-classes that have state styles, with the Android state id each is kept under.
 * Id 0 is the default (stateless) style.
 */
public final class StateSet {

    public static final class StateItem {
        public final String name;
        public final int stateId;

        StateItem(String name, int stateId) {
            this.name = name;
            this.stateId = stateId;
        }
    }

    public interface StateItemConsumer {
        void onState(StateItem item);
    }

    public interface StateIdConsumer {
        void onStateId(int state);
    }

    /**
     * :disabled is stored under the positive state_enabled id; StateViews.applyStateChange folds a
     * negative id to its absolute value, so -state_enabled reaches this entry.
     */
    private static final StateItem[] ITEMS = {
            new StateItem("active", android.R.attr.state_pressed),
            new StateItem("focus", android.R.attr.state_focused),
            new StateItem("checked", android.R.attr.state_checked),
            new StateItem("disabled", android.R.attr.state_enabled),
            new StateItem("first-child", android.R.attr.state_first),
    };

    private StateSet() {
    }

    public static void forEachState(StateItemConsumer consumer) {
        for (StateItem item : ITEMS) {
            consumer.onState(item);
        }
    }

    /**
     * The default id 0 first, then the id of every state.
     */
    public static void forEachId(StateIdConsumer consumer) {
        consumer.onStateId(0);
        for (StateItem item : ITEMS) {
            consumer.onStateId(item.stateId);
        }
    }
}
