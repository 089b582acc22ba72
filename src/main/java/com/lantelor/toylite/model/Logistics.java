/*
 * Holds shipment tracking data: the waybill number, courier type and name, a phone number, an
 * integer delivery status, and two string lists, one of times and one of contents.
 */
package com.lantelor.toylite.model;

import java.util.List;

/**
 * 物流信息
 */
public class Logistics {
    private String number;             // 运单号
    private String type;               // 快递公司
    private int deliverystatus;        // 配送状态
    private String tel;                // 电话
    private String name;               // 快递名称
    /**
     * The getters return the stored lists themselves, so changes a caller makes to them show up
     * here. Both lists are null until set, and nothing here ties their lengths together.
     */
    private List<String> time_list;    // 时间列表
    private List<String> content_list; // 内容列表

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(int deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTime_list() {
        return time_list;
    }

    public void setTime_list(List<String> time_list) {
        this.time_list = time_list;
    }

    public List<String> getContent_list() {
        return content_list;
    }

    public void setContent_list(List<String> content_list) {
        this.content_list = content_list;
    }
}
