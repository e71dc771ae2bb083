/*
 * Declares the Retrofit endpoints used by the goods pages; each method posts its map as
 * form-encoded fields and returns an unexecuted Call of ResultBean, which the caller runs with
 * enqueue or execute.
 */
package com.qualarel.smh.client.function.index.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

public interface GoldApi {

    @FormUrlEncoded
    @POST("https://www.goldmall.example/Gold/index/getBanner")
    Call<ResultBean> getBanner(@FieldMap Map<String, String> item);

    //金货单获取加入进货单供应商logo
    @FormUrlEncoded
    @POST("https://www.goldmall.example/Gold/purchase/supplier_logo")
    Call<ResultBean> getSupplierLogo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.goldmall.example/Gold/purchase/commodity")
    Call<ResultBean> getCommodity(@FieldMap Map<String, String> map);

    /**
     * Unlike its siblings this path is relative, so Retrofit resolves it against the base URL of
     * the instance that created the service.
     */
    @FormUrlEncoded
    @POST("/gold/purchase/productDetail")
    Call<ResultBean> getProductDetail(@FieldMap Map<String, String> map);

    //添加清单
    @FormUrlEncoded
    @POST("https://www.goldmall.example/Gold/cart/addToCart")
    Call<ResultBean> addToCart(@FieldMap Map<String, String> map);

    //申请供货商
    @FormUrlEncoded
    @POST("https://www.goldmall.example/Gold/pur/addDistributor")
    Call<ResultBean> addDistributor(@FieldMap Map<String, String> map);


}
