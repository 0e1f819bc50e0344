/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the request for the list of
 * charge options.
 */
package com.fentenix.interfaces.network.protocol.request;

public class QueryChargeListRequest {
}
