/*
 * Holds a person's username, sex, birthday, address, place, phone and qq. Every field has a getter
 * and a setter, so callers can fill it in field by field.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmMingshu implements Serializable {

    private String username;
    /**
     * sex is an int defaulting to 0, so an unset value looks the same as a set 0. birthday and
     * phone are free strings with no format check in this class.
     */
    private int sex;
    private String birthday;
    private String address;
    private String place;
    private String phone;
    private String qq;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
