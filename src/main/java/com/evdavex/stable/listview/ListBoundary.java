package com.evdavex.stable.listview;

/**
 * Marks a view rendered as the header or footer of a list view.
 */
interface ListBoundary {
}
