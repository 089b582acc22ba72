// Backend stand-in (stubs/server): stored media by file name (itf/oss/get.php?fn=...): shelf, advert, coupon,
// writing pictures and goods videos. Files come from the stand-in's folder `oss/` (stubs/server/oss/<fn>)
// or are put in by the areas or tests with put().
package com.lantelor.stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class OssApi implements Area {
    private final Map<String, byte[]> media = new HashMap<>();
    private File dir;

    @Override
    public void register(BackendServer s) {
        dir = new File(s.dir(), "oss");
        s.route("itf/oss/get.php", this::get);
    }

    public void put(String fn, byte[] bytes) {
        media.put(fn, bytes);
    }

    /** GET fn (date ignored) → the media, or 404. */
    private Object get(Req r) throws IOException {
        String fn = r.need("fn");
        byte[] b = media.get(fn);
        if (b == null) {
            File f = new File(dir, fn);
            if (fn.contains("/") || fn.contains("\\") || fn.startsWith(".") || !f.isFile()) return null;
            b = Files.readAllBytes(f.toPath());
        }
        return new Blob(type(fn), b);
    }

    static String type(String fn) {
        String n = fn.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".webp")) return "image/webp";
        return "image/jpeg";
    }
}
