/*
 * Callbacks for the rationale dialog's two buttons, keyed by request code.
 */
package com.evdavex.stable.permission;

public interface PermissionActionListener {
    void onAccepted(int requestCode);

    void onRejected(int requestCode);
}
