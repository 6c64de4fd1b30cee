/*
 * Static time helpers: wall-clock milliseconds for timestamps, monotonic nanoseconds for
 * intervals, and a nanosecond difference converted to milliseconds.
 */
package com.evdavex.stable.log;

/**
 * 时间耗时计时器。
 *
 */
public class Clock {

    /**
     * 获取当前毫秒时间戳。
     */
    public static final long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 计算两次纳秒时间差（毫秒），结束早于开始时返回 -1。
     */
    public static final float diffMillis(long end, long start) {
        if (end < start) {
            return -1;
        }
        // Example: 1,234,567 ns is 1.234567 ms, which times 100 rounds to 123 and gives 1.23.
        long diff = end - start;
        return Math.round((diff / 1_000_000f) * 100) / 100f; // 保留两位小数
    }


    /**
     * 获取当前纳秒时间戳。
     */
    public static final long nowNanos() {
        return System.nanoTime();
    }

    public static final long currentMillis() {
        return System.currentTimeMillis();
    }
}
