/*
 * Plain Parcelable holder for a card's id, password, status and fee. card_status is expected to be
 * one of the STATUS_ constants. The Parcel constructor and writeToParcel move the four fields in
 * the same fixed order, and CREATOR uses that order to rebuild instances.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员卡
 */
public class VipCard implements Parcelable {

    /**
     * Status values run 0 to 3 in the listed order. setCard_status does not check its argument
     * against them.
     */
    public static final int STATUS_FOR_SALE = 0;   // 待赠送
    public static final int STATUS_PRESENTED = 1;  // 已赠送(待领取)
    public static final int STATUS_RECEIVED = 2;   // 已领取(待绑定)
    public static final int STATUS_BINDED = 3;     // 已绑定(已使用)

    /**
     * Each key constant holds the same text as its field's name.
     */
    public static final String CARD_ID = "card_id";
    public static final String CARD_PWD = "card_pwd";
    public static final String CARD_STATUS = "card_status";
    public static final String FEE = "fee";

    private String card_id;     // 卡号
    private String card_pwd;    // 密码
    private int card_status;    // 卡状态
    private int fee;            // 面额

    public VipCard() {
    }

    /**
     * Reads must match writeToParcel's order: card_id, card_pwd, card_status, fee. If either side
     * changes alone, later values shift into the wrong fields.
     */
    protected VipCard(Parcel in) {
        card_id = in.readString();
        card_pwd = in.readString();
        card_status = in.readInt();
        fee = in.readInt();
    }

    public static final Creator<VipCard> CREATOR = new Creator<VipCard>() {
        @Override
        public VipCard createFromParcel(Parcel in) {
            return new VipCard(in);
        }

        @Override
        public VipCard[] newArray(int size) {
            return new VipCard[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(card_id);
        dest.writeString(card_pwd);
        dest.writeInt(card_status);
        dest.writeInt(fee);
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_pwd() {
        return card_pwd;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public int getCard_status() {
        return card_status;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }
}
