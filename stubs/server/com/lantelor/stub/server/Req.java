// Backend stand-in (stubs/server): one parsed request (GET query, form or multipart POST, Base64 `info`).
package com.lantelor.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one request from an HttpExchange: query parameters are parsed first, then a URL-encoded
 * or multipart body, so a body field overwrites a query field of the same name, and multipart file
 * parts go to files while the other parts go to params. p, need and needInt read params; need
 * trims and fails with BackendServer.E_PARAMS on a missing or blank value, and info decodes the
 * Base64 JSON once and caches it.
 */
public final class Req {
    /** A file part of a multipart POST. */
    public static final class Upload {
        public final String field, filename;
        public final byte[] bytes;
        Upload(String field, String filename, byte[] bytes) { this.field = field; this.filename = filename; this.bytes = bytes; }
    }

    public final String method, path, host;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();
    private Map<String, Object> info;

    Req(HttpExchange ex, String path) throws IOException {
        this.method = ex.getRequestMethod();
        this.path = path;
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        String t = type.toLowerCase();
        if (t.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (t.startsWith("multipart/form-data")) {
            int b = t.indexOf("boundary=");
            if (b >= 0) parseMultipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    private void parseForm(String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) files.add(new Upload(name, filename, data));
            else if (name != null) params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The parameter, or null. */
    public String p(String name) {
        return params.get(name);
    }

    /** The parameter; missing or empty fails with errno 101. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new BackendServer.Fail(BackendServer.E_PARAMS);
        return v.trim();
    }

    /** An integer parameter; missing or not a number fails with errno 101. */
    public int needInt(String name) {
        return BackendServer.toInt(need(name));
    }

    /** The `info` parameter: Base64 (Android DEFAULT, with line breaks) of a JSON object. Missing or bad fails with 101. */
    public Map<String, Object> info() {
        if (info == null) {
            String raw = need("info").replace(' ', '+').replaceAll("\\s", "");
            try {
                info = Json.parseObject(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new BackendServer.Fail(BackendServer.E_PARAMS);
            }
        }
        return info;
    }

    /** The first uploaded file, or null. */
    public Upload file() {
        return files.isEmpty() ? null : files.get(0);
    }
}
