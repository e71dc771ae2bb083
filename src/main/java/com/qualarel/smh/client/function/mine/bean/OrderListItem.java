package com.qualarel.smh.client.function.mine.bean;

import java.util.List;

/**
 * A row of the supplier's order list: the same rows as {@link OrderEntry}, read from the
 * supplierOrderList reply.
 */
public class OrderListItem extends OrderEntry {

    public static List<OrderListItem> parseListItems(String wholeJson) {
        return flatten(wholeJson, OrderListItem.class);
    }
}
