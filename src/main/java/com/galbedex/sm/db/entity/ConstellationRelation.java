/*
 * ORMLite table db_constellationrelation holding only a generated key, null until ORMLite inserts
 * the row and assigns it.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_constellationrelation")
public class ConstellationRelation implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
}
