/*
 * Serializable holder for one shop in an order being confirmed, so an OrderDetail's goods list is
 * a list of these. It keeps string totals and names, a CartItem list and one ShippingInfo credit
 * record, each read and written through plain accessors. Strings are kept as text with no parsing,
 * and the list and the credit record are kept by reference.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;
import java.util.List;

/**
 * One shop of an order being confirmed: groupId = businessname, groupName = mid, remark = goods
 * count, endTime = freight, status = total money, startTime = total money less freight, shipping
 * = the shop's credit, enabled = offline payment allowed.
 */
public class PurchaseGroup implements Serializable {
    private String groupId;
    private String groupName;
    /**
     * Null until setItems is called; getItems hands back the stored list itself.
     */
    private List<CartItem> items;
    private String remark;
    /**
     * Null until set, so a shop with no credit data yields null from getShipping.
     */
    private ShippingInfo shipping;
    private String endTime;
    private String status;
    private String startTime;
    /**
     * This is a primitive boolean, so a group whose flag was never set reads as false, meaning
     * offline payment is not allowed.
     */
    private boolean enabled;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ShippingInfo getShipping() {
        return shipping;
    }

    public void setShipping(ShippingInfo shipping) {
        this.shipping = shipping;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
