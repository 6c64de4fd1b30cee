package com.evdavex.stable.image4;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image3.FeatureModule09;

/**
 * Same behaviour as FeatureModule09, registered under the tag name "img".
 */
public class ImageComponent extends FeatureModule09 {
    @Override
    public String getName() {
        return "img";
    }

    public ImageComponent(RefererListener host) {
        super(host);
    }
}
