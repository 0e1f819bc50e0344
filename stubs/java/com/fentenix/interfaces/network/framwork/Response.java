/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the common part of the pay
 * service's answers (the header's RetCode and ErrMsg), decoded from JSON with Gson.
 */
package com.fentenix.interfaces.network.framwork;

import com.fentenix.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class Response {
    private static final Gson GSON = new Gson();

    protected Header mHeader;

    public Header getmHeader() {
        return mHeader;
    }

    /** The answer as an instance of type, or null when json is missing or not of that shape. */
    public static Object decodeJson(Class<?> type, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), type);
        } catch (JsonParseException e) {
            Logger.error("Response", "cannot decode " + type.getSimpleName(), e.toString());
            return null;
        }
    }

    public static class Header {
        public int RetCode;
        public String ErrMsg;
    }
}
