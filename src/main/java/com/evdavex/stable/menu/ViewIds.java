/*
 * Provides view ids and a string emptiness test that also treats the literal "null" as empty.
 */
package com.evdavex.stable.menu;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavex.stable.animation2.IdGenerator;

class ViewIds {
    static final int SHARED_ID = IdGenerator.nextId();
    /**
     * An alias of SHARED_ID, so both constants hold the same value.
     */
    static final int DERIVED_ID = ViewIds.SHARED_ID;

    public static int generateId(View view) {
        // View.generateViewId exists from API level 17; older devices take an id from IdGenerator
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        return IdGenerator.nextId();
    }

    // The literal text "null" counts as empty too.
    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }
}
