/*
 * Carries one spec row's state: the value shown, the matched entry's position and spec id, and the
 * row's quantity and price.
 */
package com.qualarel.smh.client.function.index.common;

import com.qualarel.smh.client.function.purchase.goods.ListBean;

/**
 * Describe:规格选择页面Item
 */
public class SpecItem {

    private ListBean spec;
    private String specId;
    private int index;
    private int count;
    /**
     * Boxed, so it is null until set; buildSpecItems sets it on every row, using 0.0 when nothing
     * matches.
     */
    private Double price;

    public ListBean getSpec() {
        return spec;
    }

    public void setSpec(ListBean spec) {
        this.spec = spec;
    }

    public String getSpecId() {
        return specId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
