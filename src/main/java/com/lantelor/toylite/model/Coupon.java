/*
 * Describes one coupon through plain accessors: its id, the order that used it, a discount amount,
 * a minimum spend, the validity times, an image and a type.
 */
package com.lantelor.toylite.model;

/**
 * 卡券
 */
public class Coupon {
    private String coupon_id;   // 卡券id
    private String order_id;    // 使用该卡券的订单
    /**
     * discount_fee and require_fee are whole fen, so 500 means 5.00 yuan; int arithmetic keeps
     * these amounts exact.
     */
    private int discount_fee;   // 优惠金额(分)
    private int require_fee;    // 满足金额(分)
    /**
     * beginTime and endTime are stored as the strings received; nothing here parses them or checks
     * that the start comes before the end.
     */
    private String beginTime;   // 生效时间
    private String endTime;     // 失效时间
    private String pic;         // 图片
    private String coupon_type; // 卡券类型

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(int discount_fee) {
        this.discount_fee = discount_fee;
    }

    public int getRequire_fee() {
        return require_fee;
    }

    public void setRequire_fee(int require_fee) {
        this.require_fee = require_fee;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }
}
