/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * file uploads. and_clt_upload.html?doAction=androidUploadFile&uploadCategory=..&fileName=.. takes
 * the multipart part "file", keeps its bytes in memory and answers, as raw text, the address the
 * file is then served at (relative to the base address, as the app's HttpStringUtil expects):
 * upload/<category>/<fileName>; also under media/, where the app's HttpStringUtil puts it.
 * The pictures the server names (upload/..., img/... .png or .jpg) that no upload has filled are
 * served as plain placeholders (StubPictures.placeholder), one colour each.
 */
package com.galbedex.stub.server;

import java.util.HashMap;
import java.util.Map;

public final class UploadRoutes {

    private static final String SERVED_PREFIX = "upload/";
    private static final String PICTURES_PREFIX = "img/";
    private static final int PLACEHOLDER_SIZE = 160;

    private static final class Stored {
        final String contentType;
        final byte[] data;

        Stored(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Stored> files = new HashMap<>();

    UploadRoutes(SmStubServer server) {
        server.route("and_clt_upload.html", "androidUploadFile", this::upload);
        server.routePrefix(SERVED_PREFIX, request -> download(request.path()));
        server.routePrefix("media/" + SERVED_PREFIX, request -> download(request.path().substring("media/".length())));
        server.routePrefix(PICTURES_PREFIX, request -> download(request.path()));
        server.routePrefix("media/" + PICTURES_PREFIX, request -> download(request.path().substring("media/".length())));
    }

    private synchronized StubReply upload(StubRequest request) {
        StubRequest.FilePart file = request.file("file");
        if (file == null || file.data.length == 0) {
            return StubReply.badRequest("没有上传文件");
        }
        String category = safeName(request.present("uploadCategory"), "file");
        String name = safeName(request.present("fileName"), null);
        if (name == null) {
            name = safeName(file.fileName, null);
        }
        if (name == null) {
            return StubReply.badRequest("文件名错误");
        }
        String path = SERVED_PREFIX + category + "/" + name;
        files.put(path, new Stored(file.contentType, file.data));
        return StubReply.text(path);
    }

    private synchronized StubReply download(String path) {
        Stored stored = files.get(path);
        if (stored == null && path.matches("[\\w/.-]+\\.(png|jpg)")) {
            return StubReply.bytes("image/png", StubPictures.placeholder(path, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE));
        }
        if (stored == null) {
            return StubReply.notFound("没有这个文件: " + path);
        }
        return StubReply.bytes(stored.contentType, stored.data);
    }

    /** the bytes stored under an address upload() answered, or null */
    public synchronized byte[] file(String path) {
        Stored stored = files.get(path);
        return stored == null ? null : stored.data;
    }

    /** a name usable as one path segment, or fallback */
    private static String safeName(String name, String fallback) {
        if (name == null) {
            return fallback;
        }
        String cleaned = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return cleaned.isEmpty() || cleaned.startsWith(".") ? fallback : cleaned;
    }
}
