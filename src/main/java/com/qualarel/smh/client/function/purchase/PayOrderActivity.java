/*
 * Builds and submits an order confirmation screen. initData reads the "param" extra and asks the
 * adapter to load the order. bindOrder then flattens the returned detail into one list of CartItem
 * rows, where the quantity field marks the row kind: 0 for the address header, 1 for a shop
 * header, 4 for each goods row and 3 for the footer after a shop's goods. recalculateTotal reruns
 * per-shop shipping, subtotals and deductions over that list. The confirm button walks the same
 * rows to build the submit parameters, and addressId, orderToken and totalCount carry state
 * between these steps.
 */
package com.qualarel.smh.client.function.purchase;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.adapter.PayOrderAdapter;
import com.qualarel.smh.client.function.purchase.goods.AddressInfo;
import com.qualarel.smh.client.function.purchase.goods.CartItem;
import com.qualarel.smh.client.function.purchase.goods.ContactInfo;
import com.qualarel.smh.client.function.purchase.goods.OrderDetail;
import com.qualarel.smh.client.function.purchase.goods.PurchaseGroup;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderActivity extends BaseActivity {

	/* View Part */
	private LinearLayout contentLayout;
	private TextView totalNumText, totalPriceText, confirmButton;
	private PayOrderAdapter adapter;
	private RecyclerView recyclerView;

	/* Data Part */
	private PurchaseApi orderApi;
	/**
	 * Same list instance the adapter displays; the row kinds in quantity (0, 1, 3, 4) must match
	 * between the adapter and the loops here.
	 */
	private List<CartItem> items;
	/**
	 * An empty addressId means no delivery address is chosen, and the confirm button refuses to
	 * submit.
	 */
	private String orderParam, addressId = "";
	/**
	 * Item count checked before submit; it is set by bindOrder and recalculateTotal.
	 */
	private int totalCount = 0;
	/**
	 * Taken from the loaded detail's status field and sent back unchanged as order_token on
	 * submit.
	 */
	private String orderToken;

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_pay_order);
		TitleBar.addTitle(this, "确认订单", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		contentLayout = (LinearLayout) this.findViewById(R.id.pay_order_ll);
		// Kept invisible (still taking layout space) until bindOrder has filled the list and
		// totals.
		contentLayout.setVisibility(View.INVISIBLE);

		totalNumText = (TextView) this.findViewById(R.id.pay_order_total_num);
		totalPriceText = (TextView) this
				.findViewById(R.id.pay_order_total_price);
		confirmButton = (TextView) this.findViewById(R.id.pay_order_confirm);

		recyclerView = (RecyclerView) this.findViewById(R.id.pay_order_ry);

	}

	@Override
	public void initData() {
		items = new ArrayList<CartItem>();
		orderApi = ServiceFactory.createService(PurchaseApi.class);
		// The adapter shares the items list, so rows appended in bindOrder appear once it is
		// notified.
		adapter = new PayOrderAdapter(this, items, orderApi);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		orderParam = getIntent().getStringExtra("param");
		requestOrder();
	}

	public static void start(Activity context, String param) {
		Intent intent = new Intent(context, PayOrderActivity.class);
		intent.putExtra("param", param);
		context.startActivity(intent);
	}

	@Override
	public void initListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// State 0 is the idle scroll state; the adapter is flagged as updating whenever
				// the list is dragged or settling.
				if (newState == 0) {
					adapter.setUpdating(false);
				} else {
					adapter.setUpdating(true);
				}
			}

			@Override
			public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		confirmButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// Checks run in order: a missing address is reported before a zero count, and
				// nothing is sent unless both pass.
				if (TextUtils.isEmpty(addressId)) {
					TipsToast.showTips(PayOrderActivity.this, "请填写收货地址", Toast.LENGTH_LONG);
				} else if (totalCount <= 0) {
					TipsToast.showTips(PayOrderActivity.this, "购买数量不能为0", Toast.LENGTH_SHORT);
				} else {
					CartItem info = new CartItem();
					String param = "";
					// Becomes true if any shop footer has its valid flag set; it is passed to
					// submitOrder with the parameters.
					Boolean hasBalance = false;
					HashMap<String, String> params = new HashMap<String, String>();
					for (int i = 0; i < items.size(); i++) {
						// Each footer's note, account and payment flag are sent, keyed by that
						// footer's title, which holds its shop's id (mid).
						if (items.get(i).getQuantity() == 3) {
							info = items.get(i);
							if (!TextUtils.isEmpty(info.getPostscript())) {
								params.put("postscript[" + info.getTitle() + "]", ChatEditText.encodeText(info.getPostscript()));
							}
							if (!TextUtils.isEmpty(info.getSkuCode())) {
								params.put("credit_account[" + info.getTitle() + "]", info.getSkuCode());
							}
							if (info.getValid()) {
								params.put("payment[" + info.getTitle() + "]", "1");
								hasBalance = true;
							} else {
								params.put("payment[" + info.getTitle() + "]", "0");
							}
						} else if (items.get(i).getQuantity() == 4) {
							CartItem item = items.get(i);
							String key = item.getId() + "_";
							// Defaults are written back onto the item itself, so a missing count
							// becomes 1 and a missing specification becomes 0.
							if (TextUtils.isEmpty(item.getNum())) {
								item.setNum("1");
							}
							if (TextUtils.isEmpty(item.getSpecificationId())) {
								item.setSpecificationId("0");
							}
							// Each goods row adds "id_spec_num,", for example "12_0_1,15_3_2,",
							// and the trailing comma is then cut.
							param = param + item.getId() + "_" + item.getSpecificationId() + "_" + item.getNum() + ",";
						}
					}
					param = param.substring(0, param.length() - 1);

					if (!TextUtils.isEmpty(param)) {
						params.put("param", param);
					}
					// The order token from bindOrder and the current addressId go with every
					// submission.
					params.put("useraddress_id", addressId);
					params.put("order_token", orderToken);
					adapter.submitOrder(PayOrderActivity.this, params,
							hasBalance);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any successful result carrying an "address" extra updates
		// row 0, which exists only after bindOrder ran.
		if (resultCode == RESULT_OK) {
			AddressInfo address = (AddressInfo) data
					.getSerializableExtra("address");
			if (address != null) {
				ContactInfo info = new ContactInfo();
				info.setName(address.getId());
				info.setPhone(address.getContact());
				info.setProvince(address.getMobile());
				info.setDistrict(address.getProviceName());
				info.setStreet(address.getCityName());
				info.setZipCode(address.getAreaName());
				info.setCity(address.getDetail());
				// The picked address's id becomes addressId, which later goes out as
				// useraddress_id.
				addressId = info.getName();
				items.get(0).setAddress(info);
				adapter.notifyItemChanged(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 查询订单 **/
	public void requestOrder() {
		Map<String, String> params = new HashMap<String, String>();
		// Only non-empty values are sent, so the first load after start carries just the param
		// string.
		if (!TextUtils.isEmpty(orderParam)) {
			params.put("param", orderParam);
		}
		if (!TextUtils.isEmpty(addressId)) {
			params.put("useraddress_id", addressId);
		}
		adapter.loadOrderData(PayOrderActivity.this, params);
	}

	/** 绑定数据 **/
	public void bindOrder(OrderDetail detail) {
		// The shipping info's name field holds the address id, the same field onActivityResult
		// fills from a picked address.
		addressId = detail.getShippingInfo().getName();
		orderToken = detail.getStatus();
		CartItem info = new CartItem();
		info.setQuantity(0);
		info.setAddress(detail.getShippingInfo());
		items.add(info);

		// Each goods group yields a header row (1), its goods rows (4) and a footer row (3), in
		// that order.
		for (int i = 0; i < detail.getGoodsList().size(); i++) {
			PurchaseGroup group = detail.getGoodsList().get(i);
			CartItem info1 = new CartItem();
			info1.setQuantity(1);
			info1.setUrl(group.getGroupId());
			items.add(info1);

			for (int j = 0; j < group.getItems().size(); j++) {
				CartItem info2 = group.getItems().get(j);
				info2.setQuantity(4);
				items.add(info2);
			}

			// The footer reuses CartItem fields: image holds the shipping fee and subtotal the
			// shop subtotal, both rewritten by recalculateTotal.
			CartItem info3 = new CartItem();
			info3.setQuantity(3);
			info3.setTitle(group.getGroupName());
			info3.setSubtotal(group.getStatus());
			info3.setDiscountPrice(group.getRemark());
			info3.setImage(group.getEndTime());
			info3.setShipping(group.getShipping());
			info3.setUnit("");
			info3.setValid(false);
			info3.setCheckable(false);
			info3.setSpec("");
			info3.setSkuCode("");
			info3.setSelected(group.getEnabled());
			// The deduction is the smaller of the limit and amount times rate: limit 10, rate 0.05
			// and amount 300 give min(10, 15) = 10.
			double deductionLimit = adapter.parseMoney(info3.getShipping().getLimit());
			double deductionRate = adapter.parseMoney(info3.getShipping().getRate());
			double limit = adapter.parseMoney(group.getStartTime())
					* deductionRate;
			info3.setPrice(Math.min(deductionLimit, limit));
			items.add(info3);
			adapter.notifyDataSetChanged();
		}
		totalPriceText.setText("总价：￥" + detail.getAddress());
		totalNumText.setText("共" + detail.getPhone() + "件商品");
		// Unlike the totals text, totalCount must be numeric, so the phone field is parsed to an
		// int.
		totalCount = adapter.parseCount(detail.getPhone());
		contentLayout.setVisibility(View.VISIBLE);
	}

	/** 重新计算合计 **/
	public void recalculateTotal() {
		// total and price accumulate one shop's goods and reset at its footer; totalAll and
		// priceAll sum the whole order.
		int total = 0;
		double price = 0;
		int totalAll = 0;
		double priceAll = 0;
		CartItem info = new CartItem();
		String freeShip = "";
		String stepPieces = "";
		String stepFee = "";
		String basePieces = "";
		String baseFee = "";
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getQuantity() == 4) {
				CartItem item = items.get(i);
				int count = adapter.parseCount(item.getNum());
				total = total + count;
				price = price + count
						* adapter.parseMoney(item.getPrice());
				// Shipping settings come from the goods rows of the shop whose footer follows.
				freeShip = item.getFreeShip();
				stepPieces = item.getPostageAdd();
				stepFee = item.getShipPriceAdd();
				basePieces = item.getShipNum();
				baseFee = item.getShipPrice();
			} else if (items.get(i).getQuantity() == 3) {
				info = items.get(i);

				double shipping;
				// Only a freeShip of "0" charges by pieces; any other value, including empty,
				// gives zero shipping.
				if ("0".equals(freeShip)) {
					/** 按件数计算邮费 **/
					if (total <= adapter.parseCount(basePieces)) {
						shipping = adapter.parseMoney(baseFee);
					} else {
						int extra = total - adapter.parseCount(basePieces);
						int steps = 0;
						// With a step fee of 0, steps stays 0 and shipping equals the base fee.
						if (adapter.parseMoney(stepFee) > 0) {
							// 超出部分按步长向上取整计费
							int remainder = extra % adapter.parseCount(stepPieces);
							steps = extra / adapter.parseCount(stepPieces);
							if (remainder > 0) {
								steps++;
							}
						}
						double baseFeeAmount = adapter.parseMoney(baseFee) + 0.0;
						shipping = steps * adapter.parseMoney(stepFee) + baseFeeAmount;
					}
				} else {
					shipping = 0;
				}
				info.setImage(adapter.formatMoney(shipping));
				info.setSubtotal(adapter.formatMoney(shipping + price));
				// The deduction is recomputed from the shop's current goods price, capped by the
				// shipping limit, like the initial value in bindOrder.
				double limit = adapter.parseMoney(info.getShipping().getRate()) * price;
				info.setPrice(Math.min(adapter.parseMoney(info.getShipping().getLimit()), limit));
				totalAll = totalAll + total;
				priceAll = priceAll + shipping + price;
				total = 0;
				price = 0;
				// Each shop's footer is refreshed at its own position.
				adapter.notifyItemChanged(i);
			}
		}
		// The bottom bar is rebuilt from recalculated sums, replacing the server totals shown by
		// bindOrder.
		totalNumText.setText("共" + totalAll + "件商品");
		totalCount = totalAll;
		totalPriceText.setText("总价：￥" + adapter.formatMoney(priceAll));
	}

}
