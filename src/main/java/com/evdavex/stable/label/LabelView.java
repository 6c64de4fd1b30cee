package com.evdavex.stable.label;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.widget.ViewBuilder;

/**
 * Label component; toString gives "[label]" as its name.
 */
public class LabelView extends ViewBuilder {

    public LabelView(RefererListener refererListener) {
        super(refererListener);
    }

    @Override
    public String toString() {
        return "[label]";
    }
}
