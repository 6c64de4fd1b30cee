package com.evdavex.stable.border;

/**
 * 浮点数据类型存储（有序）
 */
public class FloatStore extends FloatStoreBase {

}
