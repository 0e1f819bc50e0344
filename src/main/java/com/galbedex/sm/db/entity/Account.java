/*
 * Serializable data holder for one account record, with getters and setters. accountTypeName,
 * bankTypeName and cashaccountId have getters only, so nothing in this class assigns them. They
 * stay null unless something such as deserialization fills the fields.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class Account implements Serializable {

    /**
     * Boxed Integer, so an unset account type reads as null rather than 0.
     */
    private Integer accountType;
    private String accountTypeName;
    private String bankTypeName;
    private String banknumber;
    private Integer cashaccountId;
    /**
     * Plain int, so isdefault reads 0 when it was never set.
     */
    private int isdefault;
    private String name;
    private String phonenumber;
    private String remarks;

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public String getBankTypeName() {
        return bankTypeName;
    }

    public String getBanknumber() {
        return banknumber;
    }

    public void setBanknumber(String banknumber) {
        this.banknumber = banknumber;
    }

    public Integer getCashaccountId() {
        return cashaccountId;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
