package com.evdavex.stable.identity;

/**
 * Stores the last arguments given to saveState so that reapply can pass them to the subclass's
 * applyState again.
 */
public abstract class StateHolder {

    private boolean active;
    private AppSettings state;
    private String tag;
    private boolean initialized;
    private String name;

    /**
     * Before any saveState call, this passes false and two nulls; isInitialized tells whether
     * state was saved.
     */
    public final void reapply() {
        applyState(active, state, tag);
    }

    public final String getName() {
        return name;
    }

    protected void saveState(boolean suspended, AppSettings item, String tag) {
        active = suspended;
        state = item;
        this.tag = tag;
        initialized = true;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public abstract void applyState(boolean suspended, AppSettings item, String tag);

    public final boolean isInitialized() {
        return initialized;
    }
}
