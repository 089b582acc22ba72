/*
 * Describes one purchasable variant of a product: a spec number and name, original and current
 * prices, a shipping cost, images, a virtual-product id and a benefit text, each held in a plain
 * field with accessors.
 */
package com.lantelor.toylite.model;

/**
 * 商品规格
 */
public class Spec {
    private int spec;         // 规格
    private String name;      // 名称
    /**
     * price, price_now and express_cost are whole fen, so a price of 9900 with a price_now of 7900
     * shows 99.00 reduced to 79.00 yuan.
     */
    private int price;        // 原价(分)
    private int price_now;    // 现价(分)
    private int express_cost; // 运费(分)
    /**
     * pics is kept as one raw string, with no splitting or checking here.
     */
    private String pics;      // 图片
    private int virtual_id;   // 虚拟商品id
    private String benefit;   // 优惠

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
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

    public int getExpress_cost() {
        return express_cost;
    }

    public void setExpress_cost(int express_cost) {
        this.express_cost = express_cost;
    }

    public void setPics(String pics) {
        this.pics = pics;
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
