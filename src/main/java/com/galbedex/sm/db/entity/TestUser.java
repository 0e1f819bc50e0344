/*
 * ORMLite row in db_testuser for one person's details: name, sex, birth time and birth address,
 * linked to two long user ids, with an isdefault marker. The database generates the id on create,
 * so it stays null until the row is saved. Setters cover the app user id and the four detail
 * fields; testuserid and isdefault have none and keep whatever the row or the filler gave them.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_testuser")
public class TestUser implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private long testuserid;
    @DatabaseField
    private long appuserid;
    @DatabaseField
    private String realname;
    @DatabaseField
    private String sex;
    /**
     * Birth time is stored as free text; this class checks no format.
     */
    @DatabaseField
    private String birthtime;
    @DatabaseField
    private String birthaddress;
    @DatabaseField
    private Integer isdefault;

    public Integer getId() {
        return id;
    }

    public long getTestuserid() {
        return testuserid;
    }

    public long getAppuserid() {
        return appuserid;
    }

    public void setAppuserid(long appuserid) {
        this.appuserid = appuserid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthtime() {
        return birthtime;
    }

    public void setBirthtime(String birthtime) {
        this.birthtime = birthtime;
    }

    public String getBirthaddress() {
        return birthaddress;
    }

    public void setBirthaddress(String birthaddress) {
        this.birthaddress = birthaddress;
    }

    public Integer getIsdefault() {
        return isdefault;
    }
}
