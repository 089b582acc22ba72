/*
 * Holds one family member: an int user id, a nickname, and a relation stored twice, as an int code
 * and as a display name. The two relation values are set separately, and nothing here keeps them
 * consistent.
 */
package com.lantelor.toylite.model;

/**
 * 家庭成员
 */
public class FamilyMember {
    private int uid;           // 用户id
    private String nickname;   // 昵称
    private int relat;         // 关系
    private String relat_nick; // 关系称呼

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRelat() {
        return relat;
    }

    public void setRelat(int relat) {
        this.relat = relat;
    }

    public String getRelat_nick() {
        return relat_nick;
    }

    public void setRelat_nick(String relat_nick) {
        this.relat_nick = relat_nick;
    }
}
