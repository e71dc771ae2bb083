/*
 * Callback through which a spec row reports its quantity and price.
 */
package com.qualarel.smh.client.function.index.common;

/**
 * Describe:商品规格选择页面Item监听
 */

public interface SpecItemListener {

    void onItemChanged(int count, double price);
}
