/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): hears how a request to the pay
 * service went, on the main thread.
 */
package com.fentenix.network;

import org.json.JSONObject;

public interface IHttpReqTaskListener {
    void onPreExecute();

    void onPostExeute(JSONObject json);

    void onError(JSONObject json);

    void dismissPD();
}
