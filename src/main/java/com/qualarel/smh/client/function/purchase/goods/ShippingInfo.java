/*
 * Serializable text holder for a shop's credit. Each value is stored as given with no parsing, so
 * the credit line, rate and limit come back exactly as they were set.
 */
package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A shop's credit for an order: consignee = status, carrier = credit line (credit_balance),
 * trackingNo = available balance, status = rate, updateTime = limit (max_quota).
 */
public class ShippingInfo implements Serializable {
    private String consignee;
    private String carrier;
    private String trackingNo;
    private String status;
    private String updateTime;

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCreditLine() {
        return carrier;
    }

    /**
     * setTrackingNo and setAvailableBalance both write this one field, so whichever is called last
     * decides its value.
     */
    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }

    public void setAvailableBalance(String availableBalance) {
        this.trackingNo = availableBalance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRate() {
        return status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLimit() {
        return updateTime;
    }
}
