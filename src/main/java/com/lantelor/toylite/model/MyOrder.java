/*
 * Carries one order: its ids and creation time, a set of fee amounts in integer fen, flags for
 * virtual goods, free shipping and logistics, two status codes, delivery contact details, remarks,
 * and one product line with its quantity, unit price and spec. It implements Parcelable so an
 * order can be handed between Android components. writeToParcel flattens the 28 fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The getters and setters carry no logic.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的订单
 */
public class MyOrder implements Parcelable {
    private String order_id;        // 订单号
    private String payment_id;      // 支付单号
    private String create_time;     // 下单时间
    /**
     * Every *_fee amount is whole fen, so a final_fee of 12990 is 129.90 yuan. Nothing here
     * derives one fee from the others, so each is stored as supplied.
     */
    private int vip_fee;            // 会员卡抵扣(分)
    private int final_fee;          // 实付(分)
    private int goods_fee;          // 商品金额(分)
    private int express_fee;        // 运费(分)
    private int total_fee;          // 总额(分)
    /**
     * free_express, is_virtual and has_logistics are int flags rather than booleans, and they
     * travel through the Parcel with writeInt and readInt.
     */
    private int free_express;       // 是否包邮
    private int coupon_fee;         // 卡券抵扣(分)
    private int market_fee;         // 活动优惠(分)
    private int is_virtual;         // 是否虚拟商品
    /**
     * status1 and status2 are raw integer codes passed through unchanged.
     */
    private int status1;            // 状态1
    private int status2;            // 状态2
    /**
     * The express_* strings hold the shipping company, tracking number, recipient name, phone and
     * address; any of them may be null when never set.
     */
    private String express_company; // 快递公司
    private String express_order;   // 快递单号
    private String express_name;    // 收货人
    private String express_phone;   // 收货电话
    private String express_to;      // 收货地址
    private String remarks;         // 备注
    /**
     * goods_id is a long, matching the long id of Goods, so it travels through the Parcel with
     * writeLong and readLong.
     */
    private long goods_id;          // 商品id
    private String goods_name;      // 商品名称
    private int goods_num;          // 商品数量
    private int goods_price;        // 商品单价(分)
    private int goods_spec;         // 规格
    private String goods_spec_name; // 规格名称
    /**
     * pay_mode is an int code kept exactly as given.
     */
    private int pay_mode;           // 支付方式
    private int has_logistics;      // 是否有物流

    /**
     * The no-arg constructor leaves every int and goods_id at 0 and every string null until
     * setters fill them.
     */
    public MyOrder() {
    }

    /**
     * Rebuilds an order by reading fields in exactly the order writeToParcel writes them. A Parcel
     * has no field names, so reading out of order would silently shift every later value into the
     * wrong field. A new field must be inserted at the same position in both methods.
     */
    protected MyOrder(Parcel in) {
        // readString returns null wherever null was written, so these strings keep their null
        // state across the Parcel.
        order_id = in.readString();
        payment_id = in.readString();
        create_time = in.readString();
        vip_fee = in.readInt();
        final_fee = in.readInt();
        goods_fee = in.readInt();
        express_fee = in.readInt();
        total_fee = in.readInt();
        free_express = in.readInt();
        coupon_fee = in.readInt();
        market_fee = in.readInt();
        is_virtual = in.readInt();
        status1 = in.readInt();
        status2 = in.readInt();
        express_company = in.readString();
        express_order = in.readString();
        express_name = in.readString();
        express_phone = in.readString();
        express_to = in.readString();
        remarks = in.readString();
        // This is the only long among the ints; reading it with readInt would consume only part of
        // its bytes and misalign every following read.
        goods_id = in.readLong();
        goods_name = in.readString();
        goods_num = in.readInt();
        goods_price = in.readInt();
        goods_spec = in.readInt();
        goods_spec_name = in.readString();
        pay_mode = in.readInt();
        has_logistics = in.readInt();
    }

    /**
     * Writes all 28 fields in declaration order; flags goes unused because no field is itself
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(payment_id);
        dest.writeString(create_time);
        dest.writeInt(vip_fee);
        dest.writeInt(final_fee);
        dest.writeInt(goods_fee);
        dest.writeInt(express_fee);
        dest.writeInt(total_fee);
        dest.writeInt(free_express);
        dest.writeInt(coupon_fee);
        dest.writeInt(market_fee);
        dest.writeInt(is_virtual);
        dest.writeInt(status1);
        dest.writeInt(status2);
        dest.writeString(express_company);
        dest.writeString(express_order);
        dest.writeString(express_name);
        dest.writeString(express_phone);
        dest.writeString(express_to);
        dest.writeString(remarks);
        dest.writeLong(goods_id);
        dest.writeString(goods_name);
        dest.writeInt(goods_num);
        dest.writeInt(goods_price);
        dest.writeInt(goods_spec);
        dest.writeString(goods_spec_name);
        dest.writeInt(pay_mode);
        dest.writeInt(has_logistics);
    }

    /**
     * Android looks up this public static CREATOR field to create orders from a Parcel and to
     * allocate arrays of the right type.
     */
    public static final Creator<MyOrder> CREATOR = new Creator<MyOrder>() {
        @Override
        public MyOrder createFromParcel(Parcel in) {
            return new MyOrder(in);
        }

        @Override
        public MyOrder[] newArray(int size) {
            return new MyOrder[size];
        }
    };

    /**
     * Returns 0 because the order holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getVip_fee() {
        return vip_fee;
    }

    public void setVip_fee(int vip_fee) {
        this.vip_fee = vip_fee;
    }

    public int getFinal_fee() {
        return final_fee;
    }

    public void setFinal_fee(int final_fee) {
        this.final_fee = final_fee;
    }

    public void setGoods_fee(int goods_fee) {
        this.goods_fee = goods_fee;
    }

    public int getExpress_fee() {
        return express_fee;
    }

    public void setExpress_fee(int express_fee) {
        this.express_fee = express_fee;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public int getFree_express() {
        return free_express;
    }

    public void setFree_express(int free_express) {
        this.free_express = free_express;
    }

    public int getCoupon_fee() {
        return coupon_fee;
    }

    public void setCoupon_fee(int coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    public int getMarket_fee() {
        return market_fee;
    }

    public void setMarket_fee(int market_fee) {
        this.market_fee = market_fee;
    }

    public int getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(int is_virtual) {
        this.is_virtual = is_virtual;
    }

    public void setStatus1(int status1) {
        this.status1 = status1;
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(int status2) {
        this.status2 = status2;
    }

    public String getExpress_company() {
        return express_company;
    }

    public void setExpress_company(String express_company) {
        this.express_company = express_company;
    }

    public String getExpress_order() {
        return express_order;
    }

    public void setExpress_order(String express_order) {
        this.express_order = express_order;
    }

    public String getExpress_name() {
        return express_name;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }

    public String getExpress_phone() {
        return express_phone;
    }

    public void setExpress_phone(String express_phone) {
        this.express_phone = express_phone;
    }

    public String getExpress_to() {
        return express_to;
    }

    public void setExpress_to(String express_to) {
        this.express_to = express_to;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(long goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public int getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(int goods_price) {
        this.goods_price = goods_price;
    }

    public int getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(int goods_spec) {
        this.goods_spec = goods_spec;
    }

    public String getGoods_spec_name() {
        return goods_spec_name;
    }

    public void setGoods_spec_name(String goods_spec_name) {
        this.goods_spec_name = goods_spec_name;
    }

    public int getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(int pay_mode) {
        this.pay_mode = pay_mode;
    }

    public int getHas_logistics() {
        return has_logistics;
    }

    public void setHas_logistics(int has_logistics) {
        this.has_logistics = has_logistics;
    }
}
