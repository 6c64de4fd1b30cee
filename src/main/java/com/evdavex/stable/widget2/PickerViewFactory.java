/*
 * Registers the "picker" component type. It creates PickerView instances, gives every view the
 * same property mapper, and exposes one script method, setData, which replaces the picker's
 * columns.
 */
package com.evdavex.stable.widget2;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;

public class PickerViewFactory extends ViewComponent<PickerView> {

    public PickerViewFactory(RefererListener host) {
        super(host);
        // One mapper instance is shared by every view this factory creates; the mapper keeps no
        // per-view fields.
        propertyMapper = new PickerPropertyMapper(host);
    }

    private final PickerPropertyMapper propertyMapper;

    @Override
    public PickerPropertyMapper getAccessor(PickerView view) {
        return propertyMapper;
    }


    @Override
    public String getType() {
        return "picker";
    }

    @Override
    public PickerView createView(JsonMap properties) {
        return new PickerView(getHost());
    }

    @Override
    public Object invokeCustomMethod(PickerView view, String methodName, JsonMap parameters, CallbackHandle callback) {
        // Only setData is handled; other method names do nothing, and the call always returns
        // null.
        switch (methodName) {
            case "setData":
                applyData(view, parameters);
                break;
        }
        return null;
    }

    private void applyData(PickerView picker, JsonMap properties) {
        propertyMapper.applyData(picker, properties);
    }


    /**
     * The method names published through getBridgeObject; this list must match the cases handled
     * in invokeCustomMethod.
     */
    private static String[] supportedMethods = {"setData"};

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(supportedMethods, null);
    }
}
