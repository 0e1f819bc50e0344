package com.galbedex.sm.db.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

public class ReturnJson implements Serializable {

    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    /**
     * Whether the body is the server's envelope: a JSON object with both code and content, not an
     * entity or list whose text merely contains those words.
     */
    public static boolean isReturnJson(String body) {
        try {
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            return json.has("code") && json.has("content");
        } catch (RuntimeException e) {
            return false;
        }
    }
}
