package com.evdavex.stable.image4;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image3.ImageViewComponent;

/**
 * Same behaviour as ImageViewComponent, registered under the tag name "img".
 */
public class ImageComponent extends ImageViewComponent {
    @Override
    public String getType() {
        return "img";
    }

    public ImageComponent(RefererListener host) {
        super(host);
    }
}
