/*
 * onStart gets the whole package list, so the index and count later passed to onStatusChange refer
 * to that list.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

/**
 * Hears a smart update: the packages it installs, each status change (phase 0 prepare, 1
 * download, 2 install, 3 done, 4 error; the package's place, their count, percent, tip) and the
 * end.
 */
public interface SmartUpdateListener {
    void onStart(List<IncPackage> packages);

    void onStatusChange(int type, int index, int count, double percentage, String tips);

    void onFinish(boolean success, String message);
}
