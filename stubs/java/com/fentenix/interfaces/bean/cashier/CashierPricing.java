/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the cashier's state on this
 * device (its transaction id, the account and pay types the last answers named).
 */
package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.util.ArrayList;
import java.util.List;

public class CashierPricing {
    private static final CashierPricing INSTANCE = new CashierPricing();

    private String TT;
    private String accountSchema;
    private final List<PayTypesSchema> payTypes = new ArrayList<>();

    private CashierPricing() {
    }

    public static CashierPricing getInstance() {
        return INSTANCE;
    }

    public synchronized String getTT() {
        return TT;
    }

    public synchronized void notifyAccountSchema(String accountInfo) {
        this.accountSchema = accountInfo;
    }

    public synchronized void notifyPayTypeSchema(List<PayTypesSchema> schemas) {
        payTypes.clear();
        if (schemas != null) {
            payTypes.addAll(schemas);
        }
    }
}
