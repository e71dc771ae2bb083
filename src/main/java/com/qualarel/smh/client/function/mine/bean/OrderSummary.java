/*
 * Holds the header values of one order as strings: number, total, status and creation time can be
 * read and written, while payment method, remark and invoice can only be set. Every field stays
 * null until its setter runs.
 */
package com.qualarel.smh.client.function.mine.bean;

/**
 * The buyer's counters and profile from buyerInfo, as MineActivity fills them: the four order
 * counts, identity, nickname and photo.
 */
public class OrderSummary {

    private String orderNo;
    /**
     * Kept as text, so a total such as "12.50" must be parsed before it can be summed.
     */
    private String orderTotal;
    private String status;
    private String createTime;
    private String paymentMethod;
    private String remark;
    private String invoice;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
