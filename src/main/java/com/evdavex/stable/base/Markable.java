/*
 * Marker interface with no members.
 */
package com.evdavex.stable.base;

public interface Markable {

}
