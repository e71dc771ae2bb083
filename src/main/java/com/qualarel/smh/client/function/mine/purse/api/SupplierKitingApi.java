package com.qualarel.smh.client.function.mine.purse.api;

import c.b_2;

import c.b.d_2;
import c.b.e;
import c.b.o;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

/**
 * 描述： 供应商打款
 */
public interface SupplierKitingApi {
    /**
     * Supplier payout request. The response arrives as a ResultBean.
     */
    @e
    @o(a = "https://www.mall.example/gold/purchase/supplierKiting")
    b_2<ResultBean> requestSupplierKiting(@d_2 Map<String,String> data);
}
