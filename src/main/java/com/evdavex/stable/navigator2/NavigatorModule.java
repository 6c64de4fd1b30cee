/*
 * Registers the $navigator script object, which resolves to the single shared NavigatorProperties
 * instance and reads its values through NavigatorPropertyReader.
 */
package com.evdavex.stable.navigator2;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.module.JsModule;
import com.evdavex.stable.operator.Accessor;

public class NavigatorModule extends JsModule<NavigatorProperties> {
    private final NavigatorPropertyReader propertyReader = new NavigatorPropertyReader();

    public NavigatorModule(RefererListener host) {
        super(host);
    }

    @Override
    public NavigatorProperties create(String id, JsonMap args) {
        return NavigatorProperties.getInstance();
    }

    @Override
    public String getName() {
        return "$navigator";
    }

    /**
     * Nothing is freed, because every id shares the same singleton instance.
     */
    @Override
    public void release(NavigatorProperties properties) {
    }

    @Override
    public Accessor<NavigatorProperties> getAccessor(NavigatorProperties properties) {
        return propertyReader;
    }
}
