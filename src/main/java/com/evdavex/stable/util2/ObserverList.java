package com.evdavex.stable.util2;

import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<E> extends CopyOnWriteArrayList<E> {

    private static final long serialVersionUID = -832423392298019947L;

}
