/*
 * Holds one discount rule as plain values: an id, a name, a category, a discount type and value,
 * and the product id, spec and quantity it concerns. No rule is applied here; the fields are only
 * stored and read.
 */
package com.lantelor.toylite.model;

/**
 * 优惠规则
 */
public class Rule {
    private int rule_id;        // 规则id
    private String rule_name;   // 规则名称
    private int category;       // 类别
    private int discount_type;  // 优惠类型
    private int discount_value; // 优惠值
    /**
     * goods_id is an int here, while Goods and MyOrder hold product ids as long; comparing against
     * those widens this value, and ids above Integer.MAX_VALUE cannot be stored.
     */
    private int goods_id;       // 商品id
    private int spec;           // 规格
    private int num;            // 数量

    public void setRule_id(int rule_id) {
        this.rule_id = rule_id;
    }

    public String getRule_name() {
        return rule_name;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public int getDiscount_value() {
        return discount_value;
    }

    public void setDiscount_value(int discount_value) {
        this.discount_value = discount_value;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
