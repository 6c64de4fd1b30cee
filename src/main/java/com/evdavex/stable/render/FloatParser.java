/*
 * Scans a number by hand to find where it ends, then hands exactly that text to Float.parseFloat.
 * The end index is kept in a field, so getEndPosition refers to the latest successful parse.
 */
package com.evdavex.stable.render;

/**
 * Reads a decimal number (sign, digits, fraction, exponent) from part of a string.
 */
class FloatParser {
  private int endPosition;

  /**
   * The number starting at start, or NaN when none does; getEndPosition then gives the index after
   * it.
   */
  float parse(String input, int start, int end) {
    int pos = start;
    if (pos < end && (input.charAt(pos) == '+' || input.charAt(pos) == '-')) {
      pos++;
    }
    int digits = 0;
    while (pos < end && Character.isDigit(input.charAt(pos))) {
      pos++;
      digits++;
    }
    if (pos < end && input.charAt(pos) == '.') {
      pos++;
      while (pos < end && Character.isDigit(input.charAt(pos))) {
        pos++;
        digits++;
      }
    }
    // A lone sign or "." has no digits, so NaN is returned and endPosition keeps its old value;
    // check for NaN before reading it.
    if (digits == 0) {
      return Float.NaN;
    }
    // An exponent counts only when digits follow it, so "2em" is 2 and then the unit.
    if (pos < end && (input.charAt(pos) == 'e' || input.charAt(pos) == 'E')) {
      int p = pos + 1;
      if (p < end && (input.charAt(p) == '+' || input.charAt(p) == '-')) {
        p++;
      }
      if (p < end && Character.isDigit(input.charAt(p))) {
        while (p < end && Character.isDigit(input.charAt(p))) {
          p++;
        }
        pos = p;
      }
    }
    endPosition = pos;
    // Example: "-1.5e3px" from 0 gives -1500 and end 6, just before "p". ".5" and "5." are both
    // accepted.
    return Float.parseFloat(input.substring(start, pos));
  }

  int getEndPosition() {
    return endPosition;
  }
}
