/*
 * Declares an empty public class with no members.
 */
package com.evdavex.stable.svg;

public class SvgPlaceholder {
}
