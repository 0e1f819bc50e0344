/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): a refused request's answer.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

public class ErrorRsp extends Response {
    public String getErrorMsg() {
        return mHeader == null ? null : mHeader.ErrMsg;
    }
}
