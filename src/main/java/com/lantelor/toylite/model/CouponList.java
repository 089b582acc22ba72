/*
 * Plain holder for three fixed coupon slots, each optional, plus a picture string and a background
 * colour string. It has no logic: every field is read and written only through its getter and
 * setter.
 */
package com.lantelor.toylite.model;

/**
 * 卡券列表
 */
public class CouponList {
    /**
     * Each slot is its own field, not a list, so the holder can never carry more than three
     * coupons.
     */
    private Coupon coupon_1;    // 卡券1
    private Coupon coupon_2;    // 卡券2
    private Coupon coupon_3;    // 卡券3
    private String pic;         // 图片
    private String bg_color;    // 背景颜色

    public Coupon getCoupon_1() {
        return coupon_1;
    }

    public void setCoupon_1(Coupon coupon_1) {
        this.coupon_1 = coupon_1;
    }

    public Coupon getCoupon_2() {
        return coupon_2;
    }

    public void setCoupon_2(Coupon coupon_2) {
        this.coupon_2 = coupon_2;
    }

    public Coupon getCoupon_3() {
        return coupon_3;
    }

    public void setCoupon_3(Coupon coupon_3) {
        this.coupon_3 = coupon_3;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }
}
