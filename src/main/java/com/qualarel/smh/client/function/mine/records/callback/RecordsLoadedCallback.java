/*
 * Callback that receives one page of order items once records have loaded.
 */
package com.qualarel.smh.client.function.mine.records.callback;

import com.qualarel.smh.client.function.mine.bean.OrderGroup;

import java.util.ArrayList;

public interface RecordsLoadedCallback {
    void onRecordsLoaded(ArrayList<OrderGroup.OrderItem> pageList);
}
