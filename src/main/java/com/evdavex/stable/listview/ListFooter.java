/*
 * A plain base view marked as a list boundary, used as a footer row; it prints as "[list-footer]".
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

public class ListFooter extends BaseView implements ListBoundary {

  public ListFooter(RefererListener host) {
    super(host);
  }

  @Override
  public String toString() {
    return "[list-footer]";
  }

}
