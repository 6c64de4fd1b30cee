/*
 * Value type for a reduced width:height ratio. of divides both sides by their gcd, so 1920x1080
 * and 16:9 give equal objects. matches reduces a size the same way before comparing. compareTo
 * orders by width over height, so a TreeSet lists narrower ratios first.
 */
package com.evdavex.stable.camera;

/**
 * Width to height ratio of a camera picture, reduced, written "x:y" (e.g. "4:3").
 */
public final class AspectRatio implements Comparable<AspectRatio> {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Euclid's method: gcd(1920, 1080) goes 1080, 840, 240, 120, 0 and gives 120. gcd(0, 0) is 0.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public static AspectRatio of(int x, int y) {
        int g = gcd(x, y);
        // A gcd of 0 only comes from 0 and 0, which are kept as they are to avoid dividing by
        // zero.
        return g == 0 ? new AspectRatio(x, y) : new AspectRatio(x / g, y / g);
    }

    /**
     * Null for text that is not two positive numbers around ":".
     */
    public static AspectRatio fromString(String s) {
        if (s == null) {
            return null;
        }
        int position = s.indexOf(':');
        // Covers both a missing colon (-1) and a colon at the start, as in ":3".
        if (position <= 0) {
            return null;
        }
        try {
            int x = Integer.parseInt(s.substring(0, position).trim());
            int y = Integer.parseInt(s.substring(position + 1).trim());
            // "4:0" or "-4:3" gives null; "8:6" gives 4:3.
            return x > 0 && y > 0 ? of(x, y) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean matches(int width, int height) {
        int g = gcd(width, height);
        // 1440x1080 reduces by 360 to 4:3 and matches; 0x0 never matches.
        return g != 0 && x == width / g && y == height / g;
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    @Override
    public int compareTo(AspectRatio other) {
        // Compares the float ratios, so 4:3 (1.33) sorts before 16:9 (1.78).
        return Float.compare(toFloat(), other.toFloat());
    }
}
