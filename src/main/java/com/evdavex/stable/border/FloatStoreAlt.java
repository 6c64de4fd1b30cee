/*
 * Adds nothing to FloatStoreBase, so it stores Float values and compares them approximately.
 */
package com.evdavex.stable.border;

@SuppressWarnings("unused")
public class FloatStoreAlt extends FloatStoreBase {

}
