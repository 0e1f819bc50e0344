/*
 * Plain stand-in for the unserved Getui push SDK (com.igexin.sdk): one push tag, by name, that
 * PushManager.setTag keeps for this device.
 */
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
