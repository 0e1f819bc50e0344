/*
 * Read-only card record: an int kind plus a name, an image and four text fields. It has no setters
 * and no ORMLite mapping, so its values are fixed once the object is filled.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class Tarot implements Serializable {

    private int kind;
    private String tarotname;
    private String tarotimage;
    private String moral;
    private String horoscope;
    private String relatedwords;

    public int getKind() {
        return kind;
    }

    public String getTarotname() {
        return tarotname;
    }

    public String getTarotimage() {
        return tarotimage;
    }

    public String getMoral() {
        return moral;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public String getRelatedwords() {
        return relatedwords;
    }
}
