/*
 * Holds one menu tab as strings behind plain getters and setters: an image, a tag id and a tag
 * title, with no checks on their values.
 */
package com.lantelor.toylite.model;

/**
 * 菜单标签
 */
public class MenuTab {
    private String pics;      // 图片
    private String tag_id;    // 标签id
    private String tag_title; // 标签名称

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_title() {
        return tag_title;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }
}
