/*
 * Pairs an image string with an int height, both settable; height defaults to 0 until set, and no
 * width is stored alongside it.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmPhotoJson implements Serializable {

    private String image;
    private int height;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
