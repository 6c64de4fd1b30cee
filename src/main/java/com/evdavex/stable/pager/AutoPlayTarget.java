/*
 * A single-method contract that lets an auto play timer switch looping on or off on whatever it
 * drives.
 */
package com.evdavex.stable.pager;

/**
 * What an auto play timer moves on each tick.
 */
public interface AutoPlayTarget {

    void setLooping(boolean looping);
}
