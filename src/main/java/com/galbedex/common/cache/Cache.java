/*
 * Pool contract: obtain an object for a class, recycle it back, and report capacity.
 */
package com.galbedex.common.cache;

public interface Cache<T> {
    T obtain(Class<?> clazz);

    void recycle(T obj);

    int getCapacity();
}
