/*
 * A plain base view marked as a list boundary, used as a header row; it prints as "[list-header]".
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

public class ListHeader extends BaseView implements ListBoundary {

  public ListHeader(RefererListener host) {
    super(host);
  }

  @Override
  public String toString() {
    return "[list-header]";
  }

}
