/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): how a pay channel's payment ended.
 */
package com.fentenix.interfaces.callback;

public interface PayCallback {
    void onPaySuccess();

    void onPayFail(String error);

    void onPayCancel(int type);
}
