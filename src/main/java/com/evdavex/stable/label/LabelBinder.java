/*
 * Label binding: after the inherited write, a 'for' key naming another child makes clicks on the
 * label silently click that child. When the key is missing or the child cannot be found, the
 * label's current click listener stays in place.
 */
package com.evdavex.stable.label;

import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;

public class LabelBinder extends ComponentModule<LabelView> {
    @Override
    public void write(LabelView labelView, JsonMap jsonMap) {
        super.write(labelView, jsonMap);
        bindForClick(labelView, jsonMap);
    }

    public LabelBinder(com.evdavex.stable.config.RefererListener refererListener) {
        super(refererListener);
    }

    private void bindForClick(View view, JsonMap jsonMap) {
        if (jsonMap.hasKey("for")) {
            View findView = findChildByKey(jsonMap.getString("for"));
            if (findView != null) {
                SilentClickListener silentClickListener = new SilentClickListener(view);
                silentClickListener.setTarget(findView);
                view.setOnClickListener(silentClickListener);
            }
        }
    }
}
