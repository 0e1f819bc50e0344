/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * one answer to a request. The app reads ReturnJson bodies ({"code":1,"content":"..."} on
 * success, {"code":0,"content":"message"} when refused; content is always a string, holding JSON
 * text where the caller parses an entity), raw text where it reads the body as it is, and file bytes
 * for uploaded pictures; a package file goes out at a slow link's pace and from the byte range a
 * resumed download asks for.
 */
package com.galbedex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class StubReply {

    static final Gson GSON = new Gson();

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";

    final int status;
    final String contentType;
    final byte[] body;
    /** a package file: paced, and ranged on request */
    final boolean file;

    private StubReply(int status, String contentType, byte[] body) {
        this(status, contentType, body, false);
    }

    private StubReply(int status, String contentType, byte[] body, boolean file) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.file = file;
    }

    /** code 1; a String goes as the content unchanged, anything else as its JSON text */
    public static StubReply ok(Object content) {
        String text = content instanceof String ? (String) content : GSON.toJson(content);
        return returnJson(200, 1, text);
    }

    /** code 0 with the message the app shows */
    public static StubReply refuse(String message) {
        return returnJson(200, 0, message);
    }

    /** no route for the path (or its doAction): HTTP 404 with a code-0 body */
    public static StubReply notFound(String message) {
        return returnJson(404, 0, message);
    }

    /** a refused request the app must see as a failed HTTP call (e.g. an upload) */
    public static StubReply badRequest(String message) {
        return returnJson(400, 0, message);
    }

    /** the body as it is, for callers that read the raw text */
    public static StubReply text(String raw) {
        return new StubReply(200, TEXT, raw.getBytes(StandardCharsets.UTF_8));
    }

    public static StubReply bytes(String contentType, byte[] data) {
        return new StubReply(200, contentType, data);
    }

    /** a package file to download: sent at a slow link's pace, from the range the request asks for */
    public static StubReply file(String contentType, byte[] data) {
        return new StubReply(200, contentType, data, true);
    }

    private static StubReply returnJson(int status, int code, String content) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("content", content);
        return new StubReply(status, JSON, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
