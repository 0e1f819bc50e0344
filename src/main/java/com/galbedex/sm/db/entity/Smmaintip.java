/*
 * ORMLite row for the db_smmaintip table, holding an image, two integer ids, a title and a web
 * uri. No field is marked as the id, so ORMLite's by-id queries, updates and deletes cannot be
 * used on this table; rows are read back through queries.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_smmaintip")
public class Smmaintip implements Serializable {

    @DatabaseField
    private String imgurl;
    @DatabaseField
    private Integer mid;
    @DatabaseField
    private Integer questionid;
    @DatabaseField
    private String title;
    @DatabaseField
    private String weburi;

    public String getImgurl() {
        return imgurl;
    }

    public Integer getMid() {
        return mid;
    }

    public Integer getQuestionid() {
        return questionid;
    }

    public String getTitle() {
        return title;
    }

    public String getWeburi() {
        return weburi;
    }
}
