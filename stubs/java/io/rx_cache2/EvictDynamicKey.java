/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): when evict is true, the
 * call drops the records of its provider under its DynamicKey before loading fresh data.
 */
package io.rx_cache2;

public class EvictDynamicKey extends EvictProvider {
    public EvictDynamicKey(boolean evict) {
        super(evict);
    }
}
