/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): when evict is true, the
 * call drops the one record of its provider under its DynamicKeyGroup before loading fresh data.
 */
package io.rx_cache2;

public class EvictDynamicKeyGroup extends EvictDynamicKey {
    public EvictDynamicKeyGroup(boolean evict) {
        super(evict);
    }
}
