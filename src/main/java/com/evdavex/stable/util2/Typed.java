package com.evdavex.stable.util2;

public interface Typed<T> {
}
