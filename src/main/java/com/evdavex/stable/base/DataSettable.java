/*
 * Declares one setter that takes a JsonMap of data; PageView implements it.
 */
package com.evdavex.stable.base;

import com.evdavex.stable.config.JsonMap;

public interface DataSettable {


	public void setData( JsonMap data );

}
