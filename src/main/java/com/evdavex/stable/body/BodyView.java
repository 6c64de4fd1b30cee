/*
 * Body module that reports its type as "body"; everything else comes from BodyModule.
 */
package com.evdavex.stable.body;

import com.evdavex.stable.bodyview.BodyModule;
import com.evdavex.stable.config.RefererListener;

public class BodyView extends BodyModule {

    public BodyView(RefererListener refererListener) {
        super(refererListener);
    }

    @Override
    public String getType() {
        return "body";
    }
}
