/*
 * Plain holder for one article: a long id, title, subtitle, label, three int counters and a
 * picture string. Unlike Call and VipCard, it is not Parcelable. The String constants give the key
 * for each field.
 */
package com.lantelor.toylite.model;

/**
 * 文章
 */
public class Writings {
    public final static String WRITINGS_ID = "writings_id";
    public final static String TITLE = "title";
    public final static String SUBTITLE = "subtitle";
    /**
     * The constant is named LABEL, but its value is "lable". That matches the field and its getter
     * and setter, so all three keep that spelling.
     */
    public final static String LABEL = "lable";
	public final static String GRATEFUL = "grateful";//赞
    public final static String SHARED = "shared";//分享
	public final static String DISCUSS = "discuss";//评论
    public final static String PIC = "pic";

    /**
     * The id is a long, while the three counters below are int.
     */
    private long writings_id;
    private String title;       // 标题
    private String subtitle;    // 副标题
    private String lable;       // 标签
	private int grateful;       // 赞
    private int shared;         // 分享
	private int discuss;        // 评论
    private String pic;         // 图片

    public long getWritings_id() {
        return writings_id;
    }

    public void setWritings_id(long writings_id) {
        this.writings_id = writings_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getGrateful() {
        return grateful;
    }

    public void setGrateful(int grateful) {
        this.grateful = grateful;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
