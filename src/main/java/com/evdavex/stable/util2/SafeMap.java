package com.evdavex.stable.util2;

import java.util.concurrent.ConcurrentHashMap;

public class SafeMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 573367847742369057L;

}
