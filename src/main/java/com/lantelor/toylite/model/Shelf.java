/*
 * Describes one shelf block: a numeric type, an id, an image, a background colour, a top margin
 * and an active time window. It also holds optional content objects: two nested products, a
 * product id, a link, an article id and article, a coupon list, menu tabs and a guess-you-like
 * flag. The class only stores these values, and which of them matter for a given type is decided
 * by the code that reads the shelf.
 */
package com.lantelor.toylite.model;

import java.util.List;

/**
 * 货架
 */
public class Shelf {
    private int type;                     // 类型
    private long shelf_id;                // 货架id
    private String pic;                   // 图片
    /**
     * bg_color is kept as a raw string; no colour parsing happens here.
     */
    private String bg_color;              // 背景颜色
    private int margin_top;               // 上边距
    /**
     * begin_time and end_time are unparsed strings, and nothing here checks that begin precedes
     * end.
     */
    private String begin_time;            // 开始时间
    private String end_time;              // 结束时间
    /**
     * goods1 and goods2 are full Goods objects and may be null; goodsid1 is stored separately, and
     * setting one never changes the other.
     */
    private Goods goods1;                 // 商品1
    private Goods goods2;                 // 商品2
    private long goodsid1;                // 商品id
    private Links links;                  // 链接
    private long writings_id;             // 文章id
    private Writings writings;            // 文章
    private CouponList coupon_list;       // 卡券列表
    /**
     * The getter returns the stored list itself, so callers that modify it modify this shelf; it
     * is null until set.
     */
    private List<MenuTab> menu_tab_items; // 菜单标签
    /**
     * is_search_like is an int flag rather than a boolean.
     */
    private int is_search_like;           // 是否显示猜你喜欢

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShelf_id(long shelf_id) {
        this.shelf_id = shelf_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public int getMargin_top() {
        return margin_top;
    }

    public void setMargin_top(int margin_top) {
        this.margin_top = margin_top;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public Goods getGoods1() {
        return goods1;
    }

    public void setGoods1(Goods goods1) {
        this.goods1 = goods1;
    }

    public Goods getGoods2() {
        return goods2;
    }

    public void setGoods2(Goods goods2) {
        this.goods2 = goods2;
    }

    public void setGoodsid1(long goodsid1) {
        this.goodsid1 = goodsid1;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setWritings_id(long writings_id) {
        this.writings_id = writings_id;
    }

    public Writings getWritings() {
        return writings;
    }

    public void setWritings(Writings writings) {
        this.writings = writings;
    }

    public CouponList getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(CouponList coupon_list) {
        this.coupon_list = coupon_list;
    }

    public List<MenuTab> getMenu_tab_items() {
        return menu_tab_items;
    }

    public void setMenu_tab_items(List<MenuTab> menu_tab_items) {
        this.menu_tab_items = menu_tab_items;
    }

    public int getIs_search_like() {
        return is_search_like;
    }

    public void setIs_search_like(int is_search_like) {
        this.is_search_like = is_search_like;
    }
}
