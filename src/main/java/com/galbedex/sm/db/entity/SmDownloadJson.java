/*
 * Maps one row of the ORMLite table db_smdownloadjson: a url, a directory, a file name and path,
 * an icon, a uid and several numeric columns. Each annotated field becomes a column named after
 * the field, so renaming a field changes the schema. Every column except _id has a setter, so
 * callers can fill a record before it is saved.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_smdownloadjson")
public class SmDownloadJson implements Serializable {

    /**
     * ORMLite assigns this key when the row is created, so it is null on a new object. It is
     * separate from id, which is a plain column that callers set through setId.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;
    @DatabaseField
    private int id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String dirpath;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String filepath;
    @DatabaseField
    private String icon;
    @DatabaseField
    private long uid;
    @DatabaseField
    private int kind;
    @DatabaseField
    private int sid;
    @DatabaseField
    private int state;
    /**
     * current and total are plain long columns that default to 0; nothing in this class relates
     * them or keeps current within total.
     */
    @DatabaseField
    private long current;
    @DatabaseField
    private long total;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDirpath() {
        return dirpath;
    }

    public void setDirpath(String dirpath) {
        this.dirpath = dirpath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
