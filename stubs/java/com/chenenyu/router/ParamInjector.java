/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): the injector
 * that a "<Target>$$Router$$ParamInjector" class implements to copy a routed screen's extras into
 * its @InjectParam fields. Router.injectParams finds and runs it.
 */
package com.chenenyu.router;

public interface ParamInjector {
    void inject(Object target);
}
