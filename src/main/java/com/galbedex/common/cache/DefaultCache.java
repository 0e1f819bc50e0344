/*
 * Cache implementation with fixed results: obtain returns null for every class, recycle ignores
 * its argument, and capacity is always 10.
 */
package com.galbedex.common.cache;

/**
 * 默认的缓存池
 *
 * @param <T> 对象
 */
public class DefaultCache<T> implements Cache<T> {
    @Override
    public T obtain(Class<?> clazz) {
        return null;
    }

    @Override
    public void recycle(T obj) {

    }

    @Override
    public int getCapacity() {
        return 10;
    }
}
