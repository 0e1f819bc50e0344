/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the number of a pay result
 * name ("PAY_SUCCESS" 0, "PAY_FAIL" 1, "PAY_CANCEL" 2; -1 for any other).
 */
package com.fentenix.interfaces.paycode;

public class PaySdkCode {
    private PaySdkCode() {
    }

    public static int getCode(String payResult) {
        if ("PAY_SUCCESS".equals(payResult)) {
            return 0;
        }
        if ("PAY_FAIL".equals(payResult)) {
            return 1;
        }
        if ("PAY_CANCEL".equals(payResult)) {
            return 2;
        }
        return -1;
    }
}
