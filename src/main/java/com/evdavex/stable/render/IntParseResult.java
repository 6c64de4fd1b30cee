/*
 * Reads digits into a long, checking the range as it goes, and returns an immutable value with the
 * index after the last digit, or null on failure.
 */
package com.evdavex.stable.render;

/**
 * A decimal integer read from part of a string, with the index after it.
 */
class IntParseResult {
  private final int value;
  private final int endPosition;

  private IntParseResult(int value, int endPosition) {
    this.value = value;
    this.endPosition = endPosition;
  }

  /**
   * Null when no digits start at start or the number does not fit an int.
   */
  static IntParseResult parse(String input, int start, int end, boolean canSign) {
    int pos = start;
    boolean negative = false;
    // With canSign false, a leading sign counts as no digits and gives null.
    if (canSign && pos < end && (input.charAt(pos) == '+' || input.charAt(pos) == '-')) {
      negative = input.charAt(pos) == '-';
      pos++;
    }
    int digitsStart = pos;
    long value = 0;
    while (pos < end && Character.isDigit(input.charAt(pos))) {
      value = value * 10 + (input.charAt(pos) - '0');
      // The limit is MAX_VALUE + 1 so that "-2147483648" still fits. Stopping at once also keeps
      // the long from overflowing on long runs of digits.
      if (value > (long) Integer.MAX_VALUE + 1) {
        return null;
      }
      pos++;
    }
    if (pos == digitsStart) {
      return null;
    }
    value = negative ? -value : value;
    // Only a positive 2147483648 is caught here. Example: "-2147483648" gives MIN_VALUE, and
    // "2147483648" gives null.
    if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
      return null;
    }
    return new IntParseResult((int) value, pos);
  }

  int getValue() {
    return value;
  }

  int getEndPosition() {
    return endPosition;
  }
}
