/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the answer to a query of an
 * order's result.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.util.List;

public class QueryRsp extends Response {
    public String PayResult;
    public String AppRespSign;
    public String AccountInfo;
    public List<PayTypesSchema> PayTypesSchemaList;

    public String getPayResult() {
        return PayResult;
    }

    public String getErrMsg() {
        return mHeader == null ? null : mHeader.ErrMsg;
    }

    public String getAppRespSign() {
        return AppRespSign;
    }

    public String getAccountInfo() {
        return AccountInfo;
    }

    public List<PayTypesSchema> getPayTypesSchemaList() {
        return PayTypesSchemaList;
    }
}
