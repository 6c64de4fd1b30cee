/*
 * Provides the "text" component type. createView builds an AutoLinesTextView and stores its
 * current text under the tag key that TextStyleApplier.applyTextContent compares against, so
 * applying that same string later is skipped. One TextStyleApplier, built from the referer, is
 * returned as the accessor for every view.
 */
package com.evdavex.stable.text3;

import android.support.v4.R;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class TextComponent extends ViewComponent<AutoLinesTextView> {

    private final TextStyleApplier styleHandler;

    @Override
    public TextStyleApplier getAccessor(AutoLinesTextView view) {
        return styleHandler;
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public AutoLinesTextView createView(JsonMap properties) {
        AutoLinesTextView view = new AutoLinesTextView(getContext());

        CharSequence obj = view.getText();
        String strText = obj != null ? obj.toString() : null;
        view.setTag(R.dimen.compat_button_inset_horizontal_material, strText);

        return view;
    }

    public TextComponent(RefererListener referer) {
        super(referer);
        styleHandler = new TextStyleApplier<>(referer);
    }
}
