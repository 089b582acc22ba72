/*
 * Holds one advert as plain fields with a getter and setter each. pic names the image, and type
 * selects which target field applies: url for a link, goodsid for goods, writings for an article
 * and coupon_type for a coupon.
 */
package com.lantelor.toylite.model;

/**
 * 广告
 */
public class Advert {
    private int id;             // 广告id
    private String pic;         // 图片
    /**
     * Fields start at 0 or null until their setter is called, so the fields that do not match type
     * normally keep those defaults.
     */
    private int type;           // 类型(1:链接 2:商品 3:文章 4:卡券)
    private int goodsid;        // 商品id
    private String url;         // 链接
    private int writings;       // 文章id
    private String coupon_type; // 卡券类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWritings() {
        return writings;
    }

    public void setWritings(int writings) {
        this.writings = writings;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }
}
