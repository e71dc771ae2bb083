/*
 * Holds one selectable product id and its chosen quantity, both as strings; the quantity starts at
 * "0", and the confirm step treats exactly "0" as not selected.
 */
package com.qualarel.smh.client.function.index.common;

/**
 * Describe:规格选择Item,记录选择的规格产品id和数量
 */

public class SpecBean{

    private String productId;
    private String count;

    public SpecBean() {
        this.productId = "";
        this.count = "0";
    }

    public SpecBean(String productId) {
        this.productId = productId;
        this.count = "0";
    }

    public String getCount() {
        return count;
    }

    /**
     * Stored as given; no numeric check is made.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SpecBean{" +
                "product_id='" + productId + '\'' +
                ", bugNum='" + count + '\'' +
                '}';
    }
}
