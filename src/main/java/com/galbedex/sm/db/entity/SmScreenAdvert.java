/*
 * Maps one row of the ORMLite table db_smscreenAdvert. It holds the ints versioncode, download and
 * time, a title, web and image urls, video url, md5 and image fields, and the local path fields
 * localUrl, videoLocalUrl and videoLocalimg. Only those three local paths and videoUrl have
 * setters, so only these four values can be changed after a record is loaded. Each annotated field
 * becomes a column named after it, so renaming a field changes the schema.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_smscreenAdvert")
public class SmScreenAdvert implements Serializable {

    /**
     * ORMLite fills this key when the row is created. The class offers no getter or setter for it,
     * so in this class only ORMLite reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private int versioncode;
    @DatabaseField
    private int download;
    @DatabaseField
    private int time;
    @DatabaseField
    private String title;
    @DatabaseField
    private String weburl;
    @DatabaseField
    private String imgurl;
    @DatabaseField
    private String localUrl;
    @DatabaseField
    private String videoUrl;
    /**
     * videoMd5 has only a getter, and nothing in this class compares it with any stored file.
     */
    @DatabaseField
    private String videoMd5;
    @DatabaseField
    private String videoLocalUrl;
    @DatabaseField
    private String videoimg;
    @DatabaseField
    private String videoLocalimg;

    public int getVersioncode() {
        return versioncode;
    }

    public int getDownload() {
        return download;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public String getVideoLocalUrl() {
        return videoLocalUrl;
    }

    public void setVideoLocalUrl(String videoLocalUrl) {
        this.videoLocalUrl = videoLocalUrl;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideoLocalimg() {
        return videoLocalimg;
    }

    public void setVideoLocalimg(String videoLocalimg) {
        this.videoLocalimg = videoLocalimg;
    }
}
