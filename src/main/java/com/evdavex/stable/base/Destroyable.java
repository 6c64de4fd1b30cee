/*
 * Declares one no-argument destroy method; SwiperItemView implements it.
 */
package com.evdavex.stable.base;

public interface Destroyable {


	public void destroy();

}
