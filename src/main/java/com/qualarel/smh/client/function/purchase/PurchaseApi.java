package com.qualarel.smh.client.function.purchase;

import com.qualarel.smh.client.http.api.ResultBean;

import c.b_2;
import c.b.d_2;
import c.b.e;
import c.b.o;

import java.util.Map;

/**
 * 购物业务Api
 */
public interface PurchaseApi {

	/**
	 * 三级四级
	 */
	@e
	@o(a = "https://www.mall.example/api4/public/getFourthAdress")
	b_2<ResultBean> getFourthAddress(
			@d_2 Map<String, String> map
	);
	
	/**
	 * 新增地址
	 */
	@e
	@o(a = "https://www.mall.example/api4/user/addAddress") 
	b_2<ResultBean> addAddress(@d_2 Map<String, String> map);
	
	/**
	 * 礼品确认
	 */
	@e
	@o(a = "https://www.mall.example/Gold/gift/affirm") 
	b_2<ResultBean> affirmGoldGift(@d_2 Map<String, String> map);
	
	/**
	 * 获取地址列表
	 */
	@e
	@o(a = "https://www.mall.example/api4/user/getAddressList")
	b_2<ResultBean> getAddressList(@d_2 Map<String, String> map);
	
	/**
	 * 产品购买确认
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/confirm")
	b_2<ResultBean> confirmPurchase(@d_2 Map<String, String> map);
	
	/**
	 * 产品购买生成订单
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/createorder")
	b_2<ResultBean> createOrder(@d_2 Map<String, String> map);
	
	
	/**
	 * 产品购买订单支付
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/orderpay")
	b_2<ResultBean> orderPay(@d_2 Map<String, String> map);
	
	/**
	 * 分期还款生成订单
	 */
	@e
	@o(a = "https://www.mall.example/Gold/credit/repayment")
	b_2<ResultBean> creditRepayment(@d_2 Map<String, String> map);
	
	/**
	 * 购买订单支付
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/dopay")
	b_2<ResultBean> doPurchasePay(@d_2 Map<String, String> map);
	
	/**
	 * 分期还款订单支付
	 */
	@e
	@o(a = "https://www.mall.example/Gold/credit/dopay")
	b_2<ResultBean> creditDoPay(@d_2 Map<String, String> map);
	
	/**
	 * 产品购买查询
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/checkorder")
	b_2<ResultBean> checkOrder(@d_2 Map<String, String> map);
	
	/**
	 * 分期查询
	 */
	@e
	@o(a = "https://www.mall.example/Gold/credit/checkcredit")
	b_2<ResultBean> checkCredit(@d_2 Map<String, String> map);
	
	/**
	 * 获取产品购买订单支付的结果
	 */
	@e
	@o(a = "https://www.mall.example/Gold/purchase/orderresult")
	b_2<ResultBean> getOrderResult(@d_2 Map<String, String> map);
	
	/**
	 * 获取分期付款的结果
	 */
	@e
	@o(a = "https://www.mall.example/Gold/credit/creditresult")
	b_2<ResultBean> getCreditResult(@d_2 Map<String, String> map);
	
	/**
	 * 获取订单号
	 */
	@e
	@o(a = "https://www.mall.example/Gold/order/getOrderNo")
	b_2<ResultBean> getOrderNo(@d_2 Map<String, String> map);
	
	/**
	 * 获取购物车信息
	 */
	@e
	@o(a = "https://www.mall.example/Gold/cart/getCartInfo")
	b_2<ResultBean> getCartInfo(@d_2 Map<String, String> map);
	
	/**
	 * 删除购物车
	 */
	@e
	@o(a = "https://www.mall.example/Gold/cart/delCartGoods")
	b_2<ResultBean> delCartGoods(@d_2 Map<String, String> map);
	
	/**
	 * 添加购物车
	 */
	@e
	@o(a = "https://www.mall.example/Gold/cart/addToCart")
	b_2<ResultBean> addToCart(@d_2 Map<String, String> map);
	
	/**
	 * 修改购物车
	 */
	@e
	@o(a = "https://www.mall.example/Gold/cart/changeCartGoods")
	b_2<ResultBean> changeCartGoods(@d_2 Map<String, String> map);
	
	/**
	 * 获取支付信息
	 */
	@e
	@o(a = "https://www.mall.example/api4/pay/getPayParameter")
	b_2<ResultBean> getPayParameter(@d_2 Map<String, String> map);
}
