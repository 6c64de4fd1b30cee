/*
 * Rounds a float to the nearest int, halves upward, using 24-bit fixed-point scaling.
 */
package com.evdavex.stable.text2;

final class FixedPoint {
    public static int toFixed(float value) {
        long fixedPoint = (long) (value * 0x1000000);
        fixedPoint += 0x800000;
        return (int) (fixedPoint >> 24);
    }
}
