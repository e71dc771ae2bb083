package com.qualarel.smh.client.function.mine.supplier;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import com.qualarel.smh.client.http.api.ResultBean;

import java.util.Map;

/**
 * Every endpoint is a form-encoded POST with an absolute URL, so Retrofit ignores any base URL.
 * The map entries become the form fields. Retrofit rejects a null map and null keys or values.
 * Most paths start with Gold but supplierAccount uses gold, so keep each path's case exactly as
 * written. Return types mix Call and Observable, and callers run each kind differently.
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
    Observable<ResultBean> getOrderList(@FieldMap Map<String,String> body);
    /**
     * 供应商订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierOrderList")
    Observable<ResultBean> getSupplierOrderList(@FieldMap Map<String,String> body);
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
    Observable<ResultBean> confirmReceiveGoods(@FieldMap Map<String,String> body);
    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/orderDetail")
     Observable<ResultBean> getOrderDetail(@FieldMap Map<String,String> body);
    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/deleteOrder")
    Observable<ResultBean> deleteOrder(@FieldMap Map<String,String> body);
    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/buyerCancel")
    Observable<ResultBean> cancelOrderByBuyer(@FieldMap Map<String,String> body);
    /**
     * 物流追踪
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/deliverdetail")
    Observable<ResultBean> getDeliverDetail(@FieldMap Map<String,String> body);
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
    Observable<ResultBean> confirmSupplier(@FieldMap Map<String,String> body);
    /**
     * 供应商更新价格
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierEditPrice")
    Observable<ResultBean> editSupplierPrice(@FieldMap Map<String,String> body);
    /**
     * 供应商已备货
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierPrepare")
    Observable<ResultBean> prepareSupplier(@FieldMap Map<String,String> body);
    /**
     * 供应商已发货
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierSend")
    Observable<ResultBean> sendSupplier(@FieldMap Map<String,String> body);
    /**
     * This endpoint sits under api4/public rather than Gold, so moving the others does not move
     * this one.
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/api4/public/expressauto")
    Observable<ResultBean> autoExpress(@FieldMap Map<String,String> body);
    /**
     * 供应商
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/pur/supplierDeatil")
    Call<ResultBean> getSupplierDetail(@FieldMap Map<String,String> body);
    /**
     * This endpoint sits under Gold/purchase and returns Observable like the other order-flow calls.
     */
    @FormUrlEncoded
    @POST("https://www.shop.example/Gold/purchase/supplierGathering")
    Observable<ResultBean> getSupplierGathering(@FieldMap Map<String,String> body);
}
