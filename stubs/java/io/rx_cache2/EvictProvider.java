/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): when evict is true, the
 * call drops every record of its provider before loading fresh data.
 */
package io.rx_cache2;

public class EvictProvider {
    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
