/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): the settings
 * Router.initialize takes. Debuggable turns on the router's log; the module names are kept as
 * given (routes come from the route tables that the app hands in through handleRouteTable).
 */
package com.chenenyu.router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Configuration {
    private final boolean debuggable;
    private final List<String> modules;

    private Configuration(Builder builder) {
        this.debuggable = builder.debuggable;
        this.modules = Collections.unmodifiableList(new ArrayList<>(builder.modules));
    }

    boolean isDebuggable() {
        return debuggable;
    }

    List<String> getModules() {
        return modules;
    }

    public static class Builder {
        private boolean debuggable;
        private final List<String> modules = new ArrayList<>();

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder registerModules(String... modules) {
            if (modules != null) {
                this.modules.addAll(Arrays.asList(modules));
            }
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
