/*
 * Holds the details of one app release as plain strings: a version code, a version name, a release
 * time, update notes and the MD5 of the installation package. Every value, including the version
 * code, is a string, so any numeric comparison of versions must parse it first.
 */
package com.lantelor.toylite.model;

/**
 * 应用版本信息
 */
public class CAppInfo {
    private String versioncode; // 版本号
    private String version;     // 版本名
    private String time;        // 发布时间
    private String updateinfo;  // 更新说明
    private String apkmd5;      // 安装包md5

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    public String getApkmd5() {
        return apkmd5;
    }

    public void setApkmd5(String apkmd5) {
        this.apkmd5 = apkmd5;
    }
}
