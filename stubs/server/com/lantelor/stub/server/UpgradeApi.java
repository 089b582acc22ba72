// Backend stand-in (stubs/server): the app's upgrade check (check_version.php at the base URL's root) with the
// package's MD5, the package itself (download.php) and the tab-icon package the answer may name.
package com.lantelor.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lantelor.stub.server.BackendServer.*;

public class UpgradeApi implements Area {
    /** The icons an icon package holds: the parent home's tabs and the mall home's six shortcuts. */
    static final String[] ICONS = {"tab_jingtiao_1", "tab_jingtiao_2", "tab_kuaixuan_1", "tab_kuaixuan_2",
            "tab_tashuo_1", "tab_tashuo_2", "tab_shopcar_1", "tab_shopcar_2", "tab_personal_1", "tab_personal_2",
            "jingtiao_icon_birthday", "jingtiao_icon_jieri", "jingtiao_icon_jianmian", "jingtiao_icon_reward",
            "jingtiao_icon_xuexi", "jingtiao_icon_chengzhang"};

    private final Map<String, Object> latest = new LinkedHashMap<>();
    private byte[] apk;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        // The latest release is the app's own (versionCode 4000) unless the data file names another under "version".
        latest.put("versioncode", "4000");
        latest.put("version", "4.0.0");
        latest.put("time", "");
        latest.put("updateinfo", "");
        Object v = s.data().get("version");
        if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) latest.put(String.valueOf(e.getKey()), str(e.getValue()));
        release();
        s.route("check_version.php", r -> new LinkedHashMap<>(latest));
        // GET channel, ver → the release package (the app asks for the version the check announced).
        s.route("download.php", r -> new Blob("application/vnd.android.package-archive", apk));
    }

    /** Sets the latest release the server announces (e.g. "4001", "4.0.1"). */
    public void setLatest(String versioncode, String version, String updateinfo) {
        latest.put("versioncode", versioncode);
        latest.put("version", version);
        latest.put("updateinfo", updateinfo);
        release();
    }

    /**
     * Names an icon package (a zip of the icons, served by oss/get.php under that name) in the version answer,
     * in use from begin to end ("yyyy-MM-dd HH:mm:ss").
     */
    public void setIconPackage(String name, String begin, String end) {
        Map<String, byte[]> icons = new LinkedHashMap<>();
        for (String icon : ICONS) icons.put(icon + ".png", Media.png(name + icon, 48, 48).bytes);
        server.area(OssApi.class).put(name, zip(icons));
        latest.put("icon_package", name);
        latest.put("icon_time_begin", begin);
        latest.put("icon_time_end", end);
    }

    /** The package of the announced release (a zip naming the version, as an APK is one) and its MD5. */
    private void release() {
        apk = zip(Map.of("assets/version.txt", (latest.get("versioncode") + " " + latest.get("version")).getBytes(StandardCharsets.UTF_8)));
        try {
            latest.put("apkmd5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
