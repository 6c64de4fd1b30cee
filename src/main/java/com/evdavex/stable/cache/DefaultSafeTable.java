/*
 * Public subclass of SafeTable that adds no behaviour of its own.
 */
package com.evdavex.stable.cache;

public class DefaultSafeTable extends SafeTable {

    private static final long serialVersionUID = -2675802949269856418L;
}
