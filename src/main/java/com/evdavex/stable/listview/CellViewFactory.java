/*
 * Builds CellView instances for the "cell" component type. While binding arguments, it copies the
 * cell type from the args onto the view before the base binding runs, so the view's type id is
 * already set at that point. No accessor is offered.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.Accessor;

public class CellViewFactory extends ViewComponent<CellView> {

  @Override
  public String getType() {
    return "cell";
  }

  @Override
  public CellView createView(JsonMap options) {
    return new CellView(getHost());
  }

  @Override
  public void bindArgs(String styleClass, CellView view, JsonMap args) {
    applyCellType(view, args);
    super.bindArgs(styleClass, view, args);
  }

  private void applyCellType(CellView view, JsonMap args) {
    // The hyphenated key is used when present, otherwise the camel-case key; a null result leaves
    // the view with its default type.
    String type = args.optString(args.has("cell-type") ? "cell-type" : "cellType");
    if(type != null){
      view.setCellType(type);
    }
  }

  public CellViewFactory(RefererListener host) {
    super(host);
  }

  @Override
  public Accessor<CellView> getAccessor(CellView view) {
    return null;
  }

}
