/*
 * Downloads a zipped icon package named in preferences, unpacks it into a folder under the disk
 * file directory and records completion. It also tells callers whether the package should be used
 * now. download_res_zip checks the name, the done flag and an in-progress flag, then streams the
 * archive on a pool thread into unzip. The done flag is written only if the package name is still
 * the same after the download. is_change_resource needs a name, the done flag and the current time
 * inside the stored begin and end range.
 */
package com.lantelor.toylite.helper;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

/**
 * 动态资源 (标签图标包)。ApplicationUpgrade 从 check_version 写入 icon_package、
 * icon_time_begin、icon_time_end，图标包变化时 icon_download_cip_status 置 "0"；
 * 这里下载并解压到 SDCardUtil.getDiskFileDir(ctx)/包名(去掉.zip)/，完成后置 "1"。
 */
public class DynamicResourceHelper {

    private static final String ZIP_STATUS_OK = "1";
    /**
     * Volatile so later callers see the pool thread's reset. It is true from scheduling until the
     * task ends.
     */
    private static volatile boolean is_downloading = false;

    /**
     * 图标包已下载完成，且当前时间在 [icon_time_begin, icon_time_end] 内
     */
    public static boolean is_change_resource(Context context) {
        // Each check reads preferences afresh, so a new package name written elsewhere takes
        // effect on the next call.
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        String icon_package = sp.get(SharedPreferencesUtil.ICON_PACKAGE);
        if (icon_package == null || icon_package.equals("")) {
            return false;
        }
        if (!ZIP_STATUS_OK.equals(sp.get(SharedPreferencesUtil.ICON_DOWNLOAD_ZIP_STATUS))) {
            return false;
        }
        return DateUtil.check_is_action(sp.get(SharedPreferencesUtil.ICON_TIME_BEGIN),
                sp.get(SharedPreferencesUtil.ICON_TIME_END));
    }

    /**
     * 图标包未下载时在线程池里下载 (itf/oss/get.php?fn=包名) 并解压
     */
    public static synchronized void download_res_zip(Context context) {
        final SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        final String icon_package = sp.get(SharedPreferencesUtil.ICON_PACKAGE);
        // The method is synchronized on the class, so two callers cannot both pass this check
        // before is_downloading is set.
        if (icon_package == null || icon_package.equals("") || is_downloading
                || ZIP_STATUS_OK.equals(sp.get(SharedPreferencesUtil.ICON_DOWNLOAD_ZIP_STATUS))) {
            return;
        }
        String dir = icon_package;
        // The folder name is cut at the first dot when the name ends in .zip. For example,
        // "spring.zip" gives "spring" and "a.b.zip" gives "a".
        if (dir.endsWith(".zip")) {
            dir = dir.substring(0, dir.indexOf("."));
        }
        String files_dir = SDCardUtil.getDiskFileDir(context);
        // A trailing slash is added so the folder name is appended as a child path.
        if (!files_dir.endsWith("/")) {
            files_dir += "/";
        }
        final File out_dir = new File(files_dir + dir);
        is_downloading = true;
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OKHttpUtil.getResponse(Constants.getBaseUrl_10080() + Constants.GET_MALL_PHOTO + icon_package);
                    try {
                        // A non-success code is turned into IOException, so the done flag stays
                        // unset and the next call tries again.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }
                        unzip(response.body().byteStream(), out_dir);
                    } finally {
                        response.close();
                    }
                    // 下载期间图标包没有变化才记为完成
                    if (icon_package.equals(sp.get(SharedPreferencesUtil.ICON_PACKAGE))) {
                        sp.set(SharedPreferencesUtil.ICON_DOWNLOAD_ZIP_STATUS, ZIP_STATUS_OK);
                    }
                    LogUtil.record(Constants.TAG, "icon package ok:" + out_dir.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Reset in finally, so any failure, including a runtime exception, still
                    // allows another attempt.
                    is_downloading = false;
                }
            }
        });
    }

    /**
     * 解压所有文件到 out_dir (不保留包内目录)
     */
    private static void unzip(InputStream in, File out_dir) throws IOException {
        // Creates the folder if needed; if it cannot be created, the method fails with
        // IOException.
        if (!out_dir.exists() && !out_dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + out_dir.getPath());
        }
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buf = new byte[8192];
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            String name = entry.getName();
            // Keeps only the text after the last slash, so all files land directly in out_dir and
            // entries with the same base name overwrite each other. Names ending in a slash are
            // skipped.
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.equals("")) {
                continue;
            }
            FileOutputStream fos = new FileOutputStream(new File(out_dir, name));
            try {
                int len;
                // Copies the current entry in 8 KB chunks; read returns -1 at the end of the
                // entry, which ends the loop.
                while ((len = zis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } finally {
                // Closed in finally, so a write error does not leave the file open.
                fos.close();
            }
        }
    }
}
