/*
 * Holds one link entry as strings behind plain getters and setters: a target URL, an image, and a
 * tag id and title. tag_id is a string here, so it compares as text rather than as a number.
 */
package com.lantelor.toylite.model;

/**
 * 链接
 */
public class Links {
    private String url;       // 链接
    private String pic;       // 图片
    private String tag_id;    // 标签id
    private String tag_title; // 标签名称

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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
