/*
 * Holds one item's url, img, title, price and orderstr as read-only strings. price is text here,
 * not a number, so it must be parsed before any arithmetic.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmProduceJson implements Serializable {

    private String url;
    private String img;
    private String title;
    private String price;
    private String orderstr;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderstr() {
        return orderstr;
    }
}
