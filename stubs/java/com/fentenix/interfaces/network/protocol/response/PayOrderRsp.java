/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the answer to an order: how
 * the payment is to be made (Invoke: "NO" for none, "WEB" for a page, else a channel) and the
 * order's ids (TT, OT).
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

public class PayOrderRsp extends Response {
    public String Invoke;
    public String PayParam;
    public String TT;
    public String OT;
    public boolean isHidden;
}
