package com.evdavex.stable.recycler;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The support library's DefaultItemAnimator under the list's name.
 */
public class StandardItemAnimator extends DefaultItemAnimator {
}
