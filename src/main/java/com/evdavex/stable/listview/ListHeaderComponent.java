/*
 * Registers the "list-header" component type. createView makes a ListHeader on the component's
 * host, getAccessor supplies none, and custom method calls return null. Its views are the headers
 * that ListAdapter.addHeader takes.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;

public class ListHeaderComponent extends ViewComponent<ListHeader> {

  @Override
  public String getType() {
    return "list-header";
  }

  @Override
  public ListHeader createView(JsonMap props) {
    return new ListHeader(getHost());
  }

  @Override
  public Accessor<ListHeader> getAccessor(ListHeader view) {
    return null;
  }

  @Override
  public Object invokeCustomMethod(ListHeader node, String methodName, JsonMap data, CallbackHandle success) {
    return null;
  }

  @Override
  public void setCustomProperty(String ref, ListHeader node, String property, boolean propertyValue) {
    property.equals("scroll");
  }

  public ListHeaderComponent(RefererListener host) {
    super(host);
  }

}
