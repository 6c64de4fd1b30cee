/*
 * Hands out ids to any thread, starting at 10000 and wrapping back to 1 once 0x00FFFFFF has been
 * returned.
 */
package com.evdavex.stable.animation2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 原子性
 * 1~0x00FFFFFF
 */
public final class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(10000);
    private static final int maxVal = 0x00FFFFFF;
    public static int nextId() {
        int val, newVal;
        AtomicInteger c = counter;
        // Retries whenever another thread moved the counter first, and returns the value from
        // before the increment: 10000 on the first call.
        do {
            val = c.get();
            newVal = val + 1;

            if (newVal > maxVal) {
                newVal = 1;
            }
        } while (!c.compareAndSet(val, newVal));
        return val;
    }
}
