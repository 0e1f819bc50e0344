/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): a route table
 * handler. Router.handleRouteTable hands it the router's one live map of route keys to activity
 * classes, which it reads or fills.
 */
package com.chenenyu.router;

import java.util.Map;

public interface RouteTable {
    void handle(Map<String, Class<?>> routeTable);
}
