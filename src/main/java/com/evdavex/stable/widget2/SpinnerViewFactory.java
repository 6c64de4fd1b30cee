/*
 * Abstract factory for spinner views. It builds a SpinnerView with a StringSpinnerAdapter and a
 * fresh SpinnerSelectionListener, and it shares one property mapper among its views. It exposes a
 * setData script method that replaces the items.
 */
package com.evdavex.stable.widget2;

import java.util.List;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;

public abstract class SpinnerViewFactory extends ViewComponent<SpinnerView> {

    public SpinnerViewFactory(RefererListener host) {
        super(host);
        propertyMapper=new SpinnerPropertyMapper(host);
    }

    private final SpinnerPropertyMapper propertyMapper;

    @Override
    public SpinnerPropertyMapper getAccessor(SpinnerView view) {
        return propertyMapper;
    }

    @Override
    public SpinnerView createView(JsonMap properties) {
        SpinnerView spinner = new SpinnerView(getContext());
        // The adapter must be attached here because the mapper casts it to StringSpinnerAdapter.
        attachAdapter(spinner);
        // A new listener per view is required, since it keeps its own first-selection flag.
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(getHost()));
        return spinner;
    }

    private void attachAdapter(SpinnerView spinner) {
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getContext());
        spinner.setAdapter(adapter);
    }


    @Override
    public Object invokeCustomMethod(SpinnerView view, String methodName, JsonMap parameters, CallbackHandle callback) {
        // Only setData is handled; any other name is ignored, and null is returned.
        switch (methodName) {
            case "setData":
                applyData(view, parameters);
                break;
        }
        return null;
    }


    private void applyData(SpinnerView spinner, JsonMap properties) {
        List<String> data = properties.getList("data", null);
        // A missing "data" list leaves the current items as they are.
        if (null != data) {
            propertyMapper.setItems(spinner, data);
        }
    }


    private static String[] supportedMethods = {"setData"};

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.createBindingSpec(supportedMethods, null);
    }
}
