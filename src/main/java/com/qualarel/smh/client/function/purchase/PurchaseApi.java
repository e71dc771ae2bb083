package com.qualarel.smh.client.function.purchase;

import com.qualarel.smh.client.http.api.ResultBean;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 购物业务Api
 */
public interface PurchaseApi {

	/**
	 * 三级四级
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/api4/public/getFourthAdress")
	Call<ResultBean> getFourthAddress(
			@FieldMap Map<String, String> map
	);
	
	/**
	 * 新增地址
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/api4/user/addAddress") 
	Call<ResultBean> addAddress(@FieldMap Map<String, String> map);
	
	/**
	 * 礼品确认
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/gift/affirm") 
	Call<ResultBean> affirmGoldGift(@FieldMap Map<String, String> map);
	
	/**
	 * 获取地址列表
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/api4/user/getAddressList")
	Call<ResultBean> getAddressList(@FieldMap Map<String, String> map);
	
	/**
	 * 产品购买确认
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/confirm")
	Call<ResultBean> confirmPurchase(@FieldMap Map<String, String> map);
	
	/**
	 * 产品购买生成订单
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/createorder")
	Call<ResultBean> createOrder(@FieldMap Map<String, String> map);
	
	
	/**
	 * 产品购买订单支付
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/orderpay")
	Call<ResultBean> orderPay(@FieldMap Map<String, String> map);
	
	/**
	 * 分期还款生成订单
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/credit/repayment")
	Call<ResultBean> creditRepayment(@FieldMap Map<String, String> map);
	
	/**
	 * 购买订单支付
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/dopay")
	Call<ResultBean> doPurchasePay(@FieldMap Map<String, String> map);
	
	/**
	 * 分期还款订单支付
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/credit/dopay")
	Call<ResultBean> creditDoPay(@FieldMap Map<String, String> map);
	
	/**
	 * 产品购买查询
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/checkorder")
	Call<ResultBean> checkOrder(@FieldMap Map<String, String> map);
	
	/**
	 * 分期查询
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/credit/checkcredit")
	Call<ResultBean> checkCredit(@FieldMap Map<String, String> map);
	
	/**
	 * 获取产品购买订单支付的结果
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/purchase/orderresult")
	Call<ResultBean> getOrderResult(@FieldMap Map<String, String> map);
	
	/**
	 * 获取分期付款的结果
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/credit/creditresult")
	Call<ResultBean> getCreditResult(@FieldMap Map<String, String> map);
	
	/**
	 * 获取订单号
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/order/getOrderNo")
	Call<ResultBean> getOrderNo(@FieldMap Map<String, String> map);
	
	/**
	 * 获取购物车信息
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/cart/getCartInfo")
	Call<ResultBean> getCartInfo(@FieldMap Map<String, String> map);
	
	/**
	 * 删除购物车
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/cart/delCartGoods")
	Call<ResultBean> delCartGoods(@FieldMap Map<String, String> map);
	
	/**
	 * 添加购物车
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/cart/addToCart")
	Call<ResultBean> addToCart(@FieldMap Map<String, String> map);
	
	/**
	 * 修改购物车
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/Gold/cart/changeCartGoods")
	Call<ResultBean> changeCartGoods(@FieldMap Map<String, String> map);
	
	/**
	 * 获取支付信息
	 */
	@FormUrlEncoded
	@POST("https://www.mall.example/api4/pay/getPayParameter")
	Call<ResultBean> getPayParameter(@FieldMap Map<String, String> map);
}
