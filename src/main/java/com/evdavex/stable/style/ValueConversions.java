/*
 * Static entry points that pass any value to BooleanParser for float or integer conversion.
 */
package com.evdavex.stable.style;

import com.evdavex.stable.parse.BooleanParser;

public class ValueConversions {
    public static Float toFloat(Object value) {
        return BooleanParser.toFloat(value);
    }
    public static Integer toInteger(Object value) {
        return BooleanParser.toInteger(value);
    }
}
