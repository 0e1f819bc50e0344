/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): the key that splits one
 * provider's cache into one record per value (for example a user id or a page).
 */
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
