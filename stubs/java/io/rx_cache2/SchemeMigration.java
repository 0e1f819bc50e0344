/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): the migrations of a
 * providers interface, applied by RxCache.Builder.using when the stored scheme is older.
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
public @interface SchemeMigration {
    Migration[] value();
}
