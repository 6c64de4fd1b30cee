/*
 * Registers the "list-footer" component type. createView makes a ListFooter on the component's
 * host, getAccessor supplies none, and custom method calls return null. Its views are the footers
 * that ListAdapter.addFooter takes.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;

public class ListFooterComponent extends ViewComponent<ListFooter> {

  @Override
  public String getType() {
    return "list-footer";
  }

  @Override
  public ListFooter createView(JsonMap props) {
    return new ListFooter(getHost());
  }

  @Override
  public Accessor<ListFooter> getAccessor(ListFooter view) {
    return null;
  }

  @Override
  public Object invokeCustomMethod(ListFooter node, String methodName, JsonMap data, CallbackHandle success) {
    return null;
  }

  @Override
  public void setCustomProperty(String ref, ListFooter node, String property, boolean propertyValue) {
    property.equals("scroll");
  }

  public ListFooterComponent(RefererListener host) {
    super(host);
  }

}
