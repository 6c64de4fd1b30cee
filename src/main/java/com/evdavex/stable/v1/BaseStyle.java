/*
 * A text component that reports its type as "span" and hands the listener straight to its parent.
 */
package com.evdavex.stable.v1;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.text3.TextComponent;

public class BaseStyle extends TextComponent {
    public BaseStyle(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "span";
    }
}
