/*
 * Helpers that move values between J2V8 and Java. They read array elements, parsing strings that
 * hold JSON objects, and take the V8 buffer out of a JsonMap entry. They copy data between V8
 * buffers, byte arrays and direct ByteBuffers, and new V8 buffers are always created through the
 * listener's renderConfig.
 */
@file:JvmName("V8Utils")

package com.evdavex.stable.event

import com.evdavex.stable.config.JsonMap
import com.evdavex.stable.config.RefererListener
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.utils.ArrayBuffer
import com.eclipsesource.v8.utils.TypeAdapter
import com.eclipsesource.v8.utils.TypedArray
import com.eclipsesource.v8.utils.V8ObjectUtils

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.HashMap

fun readValue(array: V8Array, index: Int, adapter: TypeAdapter): Any {
    // Strings holding JSON objects are parsed into a JsonMap
    if (array.getType(index) == 4) {
        // A string that does not parse as JSON falls through to the generic conversion, and a null
        // result becomes an empty HashMap, so callers never receive null.
        JsonMap.parseOrNull(array.getString(index))?.let {
            return it
        }
    }
    val value = V8ObjectUtils.getValue(array, index, adapter)
    return value ?: HashMap<Any?, Any>()
}

fun V8ArrayBuffer.toByteBuffer(): ByteBuffer =
    ByteBuffer.wrap(toBytes())

fun readTypedArray(array: V8Array, index: Int, adapter: Any): Any? {
    return V8ObjectUtils.getTypedArray(array, index, adapter)
}

fun Any.unwrapValue(): Any? {
    return V8ObjectUtils.getValue(this)
}

fun JsonMap.getArrayBuffer(key: String): V8ArrayBuffer {
    // A TypedArray gives its backing buffer, and any other value, including a missing key, throws.
    return when (val value = get(key)) {
        is ArrayBuffer -> value.v8ArrayBuffer
        is TypedArray -> value.v8TypedArray.buffer
        else -> throw NullPointerException("null cannot be cast to non-null type V8ArrayBuffer")
    }
}

fun isUndefined(any: Any?): Boolean {
    return V8.getUndefined() == any
}

fun V8ArrayBuffer.toBytes(): ByteArray {
    // Resetting position and limit first makes the copy cover the whole buffer.
    clear()
    val result = ByteArray(remaining())
    get(result)
    return result
}

fun ByteArray.toDirectBuffer(): ByteBuffer {
    val result = ByteBuffer.allocateDirect(size)
    result.put(this)
    (result as Buffer).rewind()
    return result
}

fun ByteBuffer.byteBufferToV8ArrayBuffer(listener: RefererListener): V8ArrayBuffer =
    listener.renderConfig.createArrayBuffer(this)

fun ByteArray.bytesToV8ArrayBuffer(listener: RefererListener): V8ArrayBuffer =
    toDirectBuffer().byteBufferToV8ArrayBuffer(listener)
