/*
 * Records a list of nanosecond timestamps, each paired with a value, and sums the gaps between
 * consecutive points in milliseconds. getCurrent lazily creates a shared trace named "startup".
 */
package com.evdavex.stable.log;

import java.util.ArrayList;

public class PerfTrace {

    static PerfTrace current;
    public String name;
    protected ArrayList<Long> times;
    protected ArrayList<Object> values;

    public PerfTrace(String name) {
        setName(name);
    }

    public static PerfTrace getCurrent() {
        if (current != null) {
            return current;
        }
        current = new PerfTrace("startup");
        return current;
    }

    public void onStart() {

    }

    public void setName(String name) {
        this.name = name;
        reset();
    }

    public void reset() {
        if (times == null) {
            times = new ArrayList<>();
            values = new ArrayList<>();
        } else {
            times.clear();
            values.clear();
        }
        // Recording a null baseline keeps index 0 filled, so getDuration always has a starting
        // point.
        record(null);
    }

    public void record(Object value) {
        long time = Clock.nowNanos();
        times.add(time);
        values.add(value);
    }

    public float getDuration() {
        long begin = times.get(0);
        float total = 0;
        for (int i = 1; i < times.size(); i++) {
            long time = times.get(i);
            Object value = values.get(i);
            long lastTime = times.get(i - 1);
            float millis = Clock.diffMillis(time, lastTime);
            // A gap that ends at a point recorded with "start" is left out. Example: points null,
            // "a", "start", "b" spaced 2, 3 and 4 ms give 2 + 4 = 6.
            if (!"start".equals(value)) {
                total += millis;
            }
        }
        return total;
    }
}
