/*
 * Read-only search result holding a product id and a picture URL.
 */
package com.lantelor.toylite.model;

/**
 * 商城搜索结果
 */
public class MallItem {
    private int id;         // 商品id
    private String pic_url; // 图片地址

    public int getId() {
        return id;
    }

    public String getPic_url() {
        return pic_url;
    }
}
