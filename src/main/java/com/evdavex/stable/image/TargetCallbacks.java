package com.evdavex.stable.image;

import com.evdavex.stable.event.ScriptError;

/**
 * A callback interface for adding and removing targets.
 */
public interface TargetCallbacks {
    /**
     * Add a target.
     *
     * @param target the target.
     */
    void addTarget(ScriptError target);

    /**
     * Remove a target.
     *
     * @param target the target.
     */
    void removeTarget(ScriptError target);

    /**
     * Reports a script error: the same as addTarget.
     */
    default void report(ScriptError error) {
        addTarget(error);
    }

    default void onError(ScriptError error) {
        addTarget(error);
    }
}
