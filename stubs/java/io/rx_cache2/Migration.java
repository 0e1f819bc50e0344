/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): one step of the cache's
 * scheme. When the stored scheme is older than version, records holding evictClasses are dropped.
 */
package io.rx_cache2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Migration {
    int version();

    Class[] evictClasses();
}
