/*
 * Serializable holder for an order being confirmed: string totals and tokens, a list of
 * PurchaseGroup shops and one ContactInfo address, each set and read through plain accessors. The
 * list and the address are stored by reference, so a caller that changes them after setting them
 * also changes this order.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;
import java.util.List;

/**
 * An order being confirmed: recipient = iscart, status = order token, phone = goods count,
 * address = total money, remark = total money less freight, goodsList = its shops, shippingInfo
 * = the delivery address.
 */
public class OrderDetail implements Serializable {
    private String recipient;
    private String status;
    /**
     * Null until setGoodsList is called; getGoodsList returns that same list rather than a copy,
     * and may return null.
     */
    private List<PurchaseGroup> goodsList;
    private String phone;
    private String address;
    private String remark;
    private ContactInfo shippingInfo;

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PurchaseGroup> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<PurchaseGroup> goodsList) {
        this.goodsList = goodsList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ContactInfo getShippingInfo() {
        return shippingInfo;
    }

    public void setShippingInfo(ContactInfo shippingInfo) {
        this.shippingInfo = shippingInfo;
    }
}
