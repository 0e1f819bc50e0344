/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * one request as the routes see it. Parameters come from the query string and from a form body
 * (url-encoded, or multipart where file parts are kept apart); a form value wins over a query value
 * of the same name. A multipart body without its boundary is the raw bytes of one file, "file", as
 * the app's FileUpdateTask sends it.
 */
package com.galbedex.stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubRequest {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    /** A file sent in a multipart body. */
    public static final class FilePart {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final String method;
    private final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, FilePart> files = new HashMap<>();

    StubRequest(String method, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        parseUrlEncoded(rawQuery);
        if (body != null && body.length > 0 && contentType != null) {
            String type = contentType.toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                Matcher m = BOUNDARY.matcher(contentType);
                if (m.find()) {
                    parseMultipart(body, m.group(1));
                }
            }
        }
    }

    public String method() {
        return method;
    }

    /** the path after the server's context, e.g. "appuser/userinfo" */
    public String path() {
        return path;
    }

    /** the value, or null when it was not sent */
    public String param(String name) {
        return params.get(name);
    }

    /** the value as a number; null, empty, "null" or not a number gives fallback */
    public long longParam(String name, long fallback) {
        String value = params.get(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int intParam(String name, int fallback) {
        long value = longParam(name, fallback);
        return value > Integer.MAX_VALUE || value < Integer.MIN_VALUE ? fallback : (int) value;
    }

    /** a value the app really sent: not null, not empty and not the text "null" */
    public String present(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty() || "null".equals(value.trim())) {
            return null;
        }
        return value.trim();
    }

    public FilePart file(String name) {
        return files.get(name);
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            files.put("file", new FilePart(null, "application/octet-stream", body));
        }
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing delimiter
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                return;
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher name = PART_NAME.matcher(headers.replace("\r\n", ";"));
            if (name.find()) {
                Matcher fileName = PART_FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    Matcher type = PART_TYPE.matcher(headers);
                    files.put(name.group(1), new FilePart(fileName.group(1),
                            type.find() ? type.group(1) : "application/octet-stream", data));
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
