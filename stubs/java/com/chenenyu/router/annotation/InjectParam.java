/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): marks a field
 * that Router.injectParams fills from the extra named by key (the field's own name when key is
 * empty). Kept at run time, so the router can read it where no generated injector exists.
 */
package com.chenenyu.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParam {
    String key() default "";
}
