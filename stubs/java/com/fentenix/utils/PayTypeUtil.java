/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): what kind of payment a pay
 * type key names: "wx..." WeChat, "qq..." QQ, "gc" a game card, "tc" a phone (telephone) card.
 */
package com.fentenix.utils;

public class PayTypeUtil {
    private PayTypeUtil() {
    }

    public static boolean isWeChatPay(String payTypeKey) {
        return payTypeKey != null && payTypeKey.startsWith("wx");
    }

    public static boolean isQQPay(String payTypeKey) {
        return payTypeKey != null && payTypeKey.startsWith("qq");
    }

    public static boolean isGameCard(String payTypeKey) {
        return "gc".equals(payTypeKey);
    }

    public static boolean isPhoneCard(String payTypeKey) {
        return "tc".equals(payTypeKey);
    }
}
