package com.evdavex.stable.event;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.utils.TypeAdapter;

/**
 * Reads a script argument as a Java value; the work is done by V8Utils.readValue.
 */
final class V8Converter {

    private V8Converter() {
    }

    static Object readValue(V8Array params, int index, TypeAdapter adapter) {
        return V8Utils.readValue(params, index, adapter);
    }
}
