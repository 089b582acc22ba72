/*
 * Holds one feedback entry: an integer serial number and type, the feedback text, and its time as
 * a string, each behind a plain getter and setter.
 */
package com.lantelor.toylite.model;

/**
 * 意见反馈
 */
public class FeedBack {
    private int sid;     // 编号
    private int type;    // 类型
    private String txt;  // 内容
    private String time; // 时间

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
