/*
 * Describes one product with its prices, stock, like count, sale status, a chosen quantity and
 * spec, a shipping cost, a virtual-product id and a benefit text. It implements Parcelable so a
 * product can be passed between Android components. writeToParcel flattens its 14 fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.lantelor.toylite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品
 */
public class Goods implements Parcelable {
    private long id;          // 商品id
    private String name;      // 名称
    /**
     * price, price_now, price_party and express_cost are whole fen, so a price_now of 2590
     * displays as 25.90 yuan; int arithmetic keeps sums exact.
     */
    private int price;        // 原价(分)
    private int price_now;    // 现价(分)
    private int price_party;  // 会员价(分)
    private int depot;        // 库存
    private int gratefule;    // 喜欢数
    private int off_sell;     // 是否下架(0:否 1:是)
    /**
     * amount and spec are plain ints with no bounds check here, so zero or negative values pass
     * through unchanged.
     */
    private int amount;       // 数量
    private int spec;         // 规格
    private String spec_name; // 规格名称
    private int express_cost; // 运费(分)
    private int virtual_id;   // 虚拟商品id
    private String benefit;   // 优惠

    /**
     * The no-arg constructor leaves numbers at 0 and strings null until setters fill them.
     */
    public Goods() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so a mismatch would shift every later value into the wrong field. A new field must be
     * inserted at the same position in both methods.
     */
    protected Goods(Parcel in) {
        // id is a long and must be read with readLong; a readInt here would consume only part of
        // it and misalign every following read.
        id = in.readLong();
        name = in.readString();
        price = in.readInt();
        price_now = in.readInt();
        price_party = in.readInt();
        depot = in.readInt();
        gratefule = in.readInt();
        off_sell = in.readInt();
        amount = in.readInt();
        spec = in.readInt();
        spec_name = in.readString();
        express_cost = in.readInt();
        virtual_id = in.readInt();
        benefit = in.readString();
    }

    /**
     * Writes the 14 fields in declaration order; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeInt(price_now);
        dest.writeInt(price_party);
        dest.writeInt(depot);
        dest.writeInt(gratefule);
        dest.writeInt(off_sell);
        dest.writeInt(amount);
        dest.writeInt(spec);
        dest.writeString(spec_name);
        dest.writeInt(express_cost);
        dest.writeInt(virtual_id);
        dest.writeString(benefit);
    }

    /**
     * Android finds this public static field to create a Goods from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice_now() {
        return price_now;
    }

    public void setPrice_now(int price_now) {
        this.price_now = price_now;
    }

    public int getPrice_party() {
        return price_party;
    }

    public void setPrice_party(int price_party) {
        this.price_party = price_party;
    }

    public int getDepot() {
        return depot;
    }

    public void setDepot(int depot) {
        this.depot = depot;
    }

    public int getGratefule() {
        return gratefule;
    }

    public void setGratefule(int gratefule) {
        this.gratefule = gratefule;
    }

    public int getOff_sell() {
        return off_sell;
    }

    public void setOff_sell(int off_sell) {
        this.off_sell = off_sell;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    public String getSpec_name() {
        return spec_name;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }

    public int getExpress_cost() {
        return express_cost;
    }

    public void setExpress_cost(int express_cost) {
        this.express_cost = express_cost;
    }

    public int getVirtual_id() {
        return virtual_id;
    }

    public void setVirtual_id(int virtual_id) {
        this.virtual_id = virtual_id;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }
}
