/*
 * A SpinnerViewFactory whose type is "select"; construction only hands the RefererListener to the
 * base class.
 */
package com.evdavex.stable.select;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.widget2.SpinnerViewFactory;

public class SelectColumn extends SpinnerViewFactory {

    public SelectColumn(RefererListener refererListener) {
        super(refererListener);
    }

    @Override
    public String getType() {
        return "select";
    }
}
