/*
 * Holds the signed-in user's account fields and supplies a static hashing helper. getMD5 hashes a
 * string's UTF-8 bytes and renders the digest as hex text.
 */
package com.lantelor.toylite.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录用户
 */
public class User {

    /**
     * Constant key string, equal to the name of the uid field.
     */
    public static final String UID = "uid";

    private int uid;             // 用户id
    private String account;     // 账号(手机号/openid)
    private String sign;        // 密码或access_token
    private String fresh_token; // refresh_token
    /**
     * expires_in is a boxed Integer, so getExpires_in returns null until a value is set; unboxing
     * that null into an int throws NullPointerException. setExpires_in takes a primitive int.
     */
    private Integer expires_in; // 有效期(秒)
    private int login_type;     // 登录方式
    private String logo;        // 头像
    private String nickname;    // 昵称
    private int gender;         // 性别

    /**
     * 32位小写十六进制MD5
     */
    public static String getMD5(String str) throws NoSuchAlgorithmException {
        // getInstance throws NoSuchAlgorithmException, passed on to the caller, when no MD5
        // provider exists; a null str fails with NullPointerException at getBytes.
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Fixing UTF-8 makes the same text hash identically on every device, whatever the default
        // charset.
        byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so byte -1 prints as ff. %02x pads with
            // a zero, so byte 10 prints as 0a, and the 16 bytes always yield 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFresh_token() {
        return fresh_token;
    }

    public void setFresh_token(String fresh_token) {
        this.fresh_token = fresh_token;
    }

    public Integer getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
