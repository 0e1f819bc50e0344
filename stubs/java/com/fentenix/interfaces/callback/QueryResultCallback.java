/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the answer to a query of an order's result.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

public interface QueryResultCallback {
    void onSuccess(QueryRsp queryRsp);

    void onFail(QueryRsp err);

    void onCancleQuery();
}
