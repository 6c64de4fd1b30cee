/*
 * BaseView subtype for labels whose only override makes toString return "[label]".
 */
package com.evdavex.stable.label;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.base2.BaseView;

public class LabelView extends BaseView {

    public LabelView(RefererListener refererListener) {
        super(refererListener);
    }

    @Override
    public String toString() {
        return "[label]";
    }
}
