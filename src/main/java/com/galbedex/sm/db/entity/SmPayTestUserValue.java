/*
 * Holds one record with a username, a sex, a date and time split into year, month, day, hour and
 * minute, several descriptive strings, a price string and an Integer status, all read-only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmPayTestUserValue implements Serializable {

    private int id;
    private String username;
    private int sex;
    /**
     * The date and time parts are separate ints, each 0 when absent. This class does not check
     * their ranges, so a caller building a date from them must do that itself.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String animals;
    private String thislife;
    private String typename;
    private String typeimg;
    private String price;
    private Integer status;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getAnimals() {
        return animals;
    }

    public String getThislife() {
        return thislife;
    }

    public String getTypename() {
        return typename;
    }

    public String getTypeimg() {
        return typeimg;
    }

    public String getPrice() {
        return price;
    }

    public Integer getStatus() {
        return status;
    }
}
