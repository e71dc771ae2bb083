package com.qualarel.smh.client.function.mine.supplier;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

/**
 * Every endpoint is a form-encoded POST with an absolute URL, so Retrofit ignores any base URL.
 * The map entries become the form fields. Retrofit rejects a null map and null keys or values.
 * Most paths start with Gold but supplierAccount uses gold, so keep each path's case exactly as
 * written. Return types mix Call and d.d_2, and callers run each kind differently.
 */
public interface SupplierApi {
    /**
     * 他的供应商接口
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/agentList")
    Call<ResultBean> getAgentList(@FieldMap Map<String,String> body);
    /**
     * 删除
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/delAgentType")
    Call<ResultBean> deleteAgentType(@FieldMap Map<String,String> body);
    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/orderList")
    d.d_2<ResultBean> getOrderList(@FieldMap Map<String,String> body);
    /**
     * 供应商订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierOrderList")
    d.d_2<ResultBean> getSupplierOrderList(@FieldMap Map<String,String> body);
    /**
     * This endpoint sits under Gold/pur, like the agent endpoints above.
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/showCode")
    Call<ResultBean> showCode(@FieldMap Map<String,String> body);
    /**
     * 收货
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/confirmRecGoods")
    d.d_2<ResultBean> confirmReceiveGoods(@FieldMap Map<String,String> body);
    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/orderDetail")
     d.d_2<ResultBean> getOrderDetail(@FieldMap Map<String,String> body);
    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/deleteOrder")
    d.d_2<ResultBean> deleteOrder(@FieldMap Map<String,String> body);
    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/buyerCancel")
    d.d_2<ResultBean> cancelOrderByBuyer(@FieldMap Map<String,String> body);
    /**
     * 物流追踪
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/deliverdetail")
    d.d_2<ResultBean> getDeliverDetail(@FieldMap Map<String,String> body);
    /**
     * 供应商类型列表
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/getAgentTypeList")
    Call<ResultBean> getAgentTypeList(@FieldMap Map<String,String> body);
    /**
     * 供应商详情
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/getStoreInfo")
    Call<ResultBean> getStoreInfo(@FieldMap Map<String,String> body);
    /**
     * 供应商账号
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/gold/purchase/supplierAccount")
    Call<ResultBean> getSupplierAccount(@FieldMap Map<String,String> body);
    /**
     * 供应商信息
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierInfo")
    Call<ResultBean> getSupplierInfo(@FieldMap Map<String,String> body);
    /**
     * 供应商确认
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierSure")
    d.d_2<ResultBean> confirmSupplier(@FieldMap Map<String,String> body);
    /**
     * 供应商更新价格
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierEditPrice")
    d.d_2<ResultBean> editSupplierPrice(@FieldMap Map<String,String> body);
    /**
     * 供应商已备货
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierPrepare")
    d.d_2<ResultBean> prepareSupplier(@FieldMap Map<String,String> body);
    /**
     * 供应商已发货
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierSend")
    d.d_2<ResultBean> sendSupplier(@FieldMap Map<String,String> body);
    /**
     * This endpoint sits under api4/public rather than Gold, so moving the others does not move
     * this one.
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/api4/public/expressauto")
    d.d_2<ResultBean> autoExpress(@FieldMap Map<String,String> body);
    /**
     * 供应商
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/supplierDeatil")
    d.d_2<ResultBean> getSupplierDetail(@FieldMap Map<String,String> body);
    /**
     * This endpoint sits under Gold/purchase and returns d.d_2 like the other order-flow calls.
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierGathering")
    d.d_2<ResultBean> getSupplierGathering(@FieldMap Map<String,String> body);
}
