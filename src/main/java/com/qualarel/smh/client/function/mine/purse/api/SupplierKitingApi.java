/*
 * Declares a Retrofit POST that form-encodes the given string map as fields and returns a
 * not-yet-executed Call for the ResultBean response.
 */
package com.qualarel.smh.client.function.mine.purse.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

/**
 * 描述： 供应商打款
 */
public interface SupplierKitingApi {
    @FormUrlEncoded
    @POST("https://www.mall.example/gold/purchase/supplierKiting")
    Call<ResultBean> requestSupplierKiting(@FieldMap Map<String,String> data);
}
