/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): one order to pay or charge,
 * with the pay type chosen for it.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private PayTypesSchema payChannel;
    private String payTypeKey;
    private int payType;
    private boolean charge;
    private String payParam;
    private boolean hidden;
    private String TT;
    private String payChannelName;
    private String payChannelEntry;

    public PayTypesSchema getPayChannel() {
        return payChannel;
    }

    public String getPayTypeKey() {
        return payTypeKey;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public String getPayParam() {
        return payParam;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTT() {
        return TT;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    public String getPayChannelEntry() {
        return payChannelEntry;
    }
}
