/*
 * Binds StyledTextView to the component type text-light. createView builds a fresh view on the
 * component's context, and every view is read and written through the single TextStyler made in
 * the constructor from the same RefererListener.
 */
package com.evdavex.stable.text2;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class TextLightComponent extends ViewComponent<StyledTextView> {
  private final TextStyler styler;

  @Override
  public TextStyler getAccessor(StyledTextView view) {
    return styler;
  }

  @Override
  public StyledTextView createView(JsonMap context) {
    return new StyledTextView(getContext());
  }

  @Override
  public String getType() {
    return "text-light";
  }

  public TextLightComponent(RefererListener finder) {
    super(finder);
    styler = new TextStyler<StyledTextView>(finder);
  }
}
