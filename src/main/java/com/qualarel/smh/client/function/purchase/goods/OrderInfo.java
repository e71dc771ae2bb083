package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A spec combination of a goods (an "arr" entry). Its slots are written under two sets of names
 * and read under the first: orderNo = productId (product_id), payType = goodsId (goods_id),
 * remark = combineId (combineid), totalPrice = storeNum (store_num, the stock), freight = price,
 * couponCode = img, status = specification (the combination key, e.g. "3,9"), items = specValues.
 */
public class OrderInfo implements Serializable {
    private String orderNo;
    private String payType;
    private String remark;
    private String totalPrice;
    private String freight;
    private String couponCode;
    private String status;
    private List<ImageInfo> items;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProductId(String productId) {
        this.orderNo = productId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setGoodsId(String goodsId) {
        this.payType = goodsId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCombineId(String combineId) {
        this.remark = combineId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setStoreNum(String storeNum) {
        this.totalPrice = storeNum;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setPrice(String price) {
        this.freight = price;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setImg(String img) {
        this.couponCode = img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSpecification(String specification) {
        this.status = specification;
    }

    public void setItems(List<ImageInfo> items) {
        this.items = items;
    }

    public void setSpecValues(List<ImageInfo> specValues) {
        this.items = specValues;
    }
}
