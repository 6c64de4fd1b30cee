/*
 * Fixed-capacity stack pool: release pushes an instance onto the array, and acquire pops the most
 * recently released one or returns null when the pool is empty.
 */
package com.evdavex.stable.pool;

public class SimplePool<T> implements ObjectPool<T> {

    /**
     * Slots 0 to size-1 hold pooled instances; acquire nulls the slot it frees, so the pool keeps
     * no reference to an object it has handed out.
     */
    private final Object[] items;
    private int size;

    public SimplePool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        T result = null;
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            result = (T) items[lastPooledIndex];
            items[lastPooledIndex] = null;
            size--;
        }
        return result;
    }

    @Override
    public boolean release(T instance) {
        // This is an identity check, so releasing the same instance twice throws instead of
        // letting it be handed out twice.
        if (contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        // Example with maxSize 2: releasing a and then b returns true, releasing c returns false
        // and c is not kept.
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    private boolean contains(T instance) {
        final int count = size;
        for (int i = 0; i < count; i++) {
            if (items[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
