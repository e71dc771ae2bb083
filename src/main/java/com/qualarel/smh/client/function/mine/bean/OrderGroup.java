/*
 * Holds one order as plain strings (number, date, payment status, total and status) plus its
 * product rows as nested OrderItem objects. Nothing is parsed or checked: callers fill each value
 * through the setters, and unset strings stay null.
 */
package com.qualarel.smh.client.function.mine.bean;

import java.util.ArrayList;

/**
 * A supplier's credit plan as CreditPlanActivity fills it (limit, available, month and all sums,
 * status) with its repayment log rows.
 */
public class OrderGroup {

    private String orderNo;
    private String orderDate;
    private String payStatus;
    private String totalAmount;
    private String orderStatus;
    /**
     * Starts empty, so getItems gives a usable list before any setItems call; setItems swaps in
     * the caller's list itself, not a copy.
     */
    private ArrayList<OrderItem> items = new ArrayList<>();

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Write-only in this class: no getter returns the status.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns the live list, so rows a caller adds to it become part of this group.
     */
    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    /** One row of the credit log. */
    public static class OrderItem {

        /**
         * Every item value is a string as supplied, unit price and count included, so any
         * arithmetic needs them parsed first; each stays null until set.
         */
        private String productName;
        private String unitPrice;
        private String imageUrl;
        private String productCode;
        private String count;
        private String remark;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
