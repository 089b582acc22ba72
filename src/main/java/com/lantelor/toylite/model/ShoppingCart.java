/*
 * Represents one cart entry behind plain getters and setters: a product id, name, description and
 * quantity, the chosen spec number with the list of available specs, an invalid flag and a
 * selected state.
 */
package com.lantelor.toylite.model;

import java.util.List;

/**
 * 购物车商品
 */
public class ShoppingCart {
    private long id;            // 商品id
    private String name;        // 名称
    private String des;         // 描述
    private int amount;         // 数量
    /**
     * spec_num is a plain int; nothing here checks that it matches any entry in specs.
     */
    private int spec_num;       // 选中的规格
    private List<Spec> specs;   // 规格列表
    private int is_invalid;     // 是否失效(0:否 1:是)
    /**
     * Selection is a boolean, unlike the int is_invalid flag, and its getter is named is_sel().
     */
    private boolean is_sel;     // 是否选中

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

    public void setDes(String des) {
        this.des = des;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSpec_num() {
        return spec_num;
    }

    public void setSpec_num(int spec_num) {
        this.spec_num = spec_num;
    }

    public List<Spec> getSpecs() {
        return specs;
    }

    public void setSpecs(List<Spec> specs) {
        this.specs = specs;
    }

    public int getIs_invalid() {
        return is_invalid;
    }

    public void setIs_invalid(int is_invalid) {
        this.is_invalid = is_invalid;
    }

    public boolean is_sel() {
        return is_sel;
    }

    public void setIs_sel(boolean is_sel) {
        this.is_sel = is_sel;
    }
}
