/*
 * Item animator for the list: additions appear with no animation, removals, moves and changes each
 * run 100, and change animations are off.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.recycler.StandardItemAnimator;

class ListItemAnimator extends StandardItemAnimator {

  ListItemAnimator() {
    setAddDuration(0L);
    setRemoveDuration(100L);
    setMoveDuration(100L);
    setChangeDuration(100L);
    setSupportsChangeAnimations(false);
  }

  static ListItemAnimator create() {
    return new ListItemAnimator();
  }

}
