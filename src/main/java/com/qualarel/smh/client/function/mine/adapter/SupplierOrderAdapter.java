/*
 * Binds a flat list of order rows where each item's kind picks one of three layouts: 0 a header
 * with supplier name and status label, 1 a goods line with image, specs, count and price, 2 a
 * footer with the total and the action buttons allowed for that order's delivery mode, status and
 * aid. Footer actions open confirmation or express-number dialogs, send the order id with userId
 * to SupplierApi on an io thread, and on the main thread show a toast and, on success, report the
 * change to the hosting SupplierOrder.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.bean.OrderListItem;
import com.qualarel.smh.client.function.mine.order.MyLogistics;
import com.qualarel.smh.client.function.mine.order.OrderDetailsActivity;
import com.qualarel.smh.client.function.mine.order.PriceEditDialog;
import com.qualarel.smh.client.function.mine.order.SupplierOrder;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ScanInputDialog;
import com.qualarel.smh.client.views.TipsToast;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SupplierOrderAdapter extends RecyclerView.Adapter<SupplierOrderAdapter.OrderViewHolder> {

	private List<OrderListItem> orders;
	private Context context;
	/**
	 * Copied into the static SupplierOrder.startIndex when a goods line is tapped, just before the
	 * details screen opens.
	 */
	private int orderType;
	private LayoutInflater inflater;
	/**
	 * Sent as "userid" in every request; read once in the constructor, so it stays "0" unless a
	 * login already exists when the adapter is built.
	 */
	private String userId = "0";
	/**
	 * Replaced by a new dialog on each out-goods tap, so it refers to the most recently opened
	 * one.
	 */
	private ScanInputDialog expressDialog; //手动输入快递号的dialog

	public SupplierOrderAdapter(List<OrderListItem> orders, Context context, int orderType) {
		this.orders = orders;
		this.context = context;
		this.orderType = orderType;
		inflater = LayoutInflater.from(context);
		if (LoginUtils.isLoggedIn()) {
			userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
		}
	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	@Override
	public int getItemViewType(int i) {
		// Kind decides both the layout and which holder fields exist; onCreateViewHolder handles
		// only 0, 1 and 2 and returns null for any other kind.
		return orders.get(i).getKind();
	}

	@Override
	public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		OrderViewHolder holder = null;
		switch (viewType) {
		case 0:
			holder = new OrderViewHolder(inflater.inflate(R.layout.supplier_recycle_head, viewGroup, false), viewType);
			break;
		case 1:
			holder = new OrderViewHolder(inflater.inflate(R.layout.supplier_recycle_mid, viewGroup, false), viewType);
			break;
		case 2:
			holder = new OrderViewHolder(inflater.inflate(R.layout.supplier_recycle_foot, viewGroup, false), viewType);
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final OrderViewHolder holder, int position) {
		// The holder was created for this same kind, so each case touches only the fields its
		// constructor looked up; the rest are null.
		final int viewType = getItemViewType(position);
		final OrderListItem item = orders.get(position);
		switch (viewType) {
		case 0:
			holder.companyName.setText(item.getSupplierName()); //供应商名称
			// Status is a string code; a null status makes the string switch throw
			// NullPointerException, and any code other than 0 to 4 gets the default label.
			switch (item.getOrderStatus()) { //订单状态
				case "4": //已关闭
					holder.statusText.setText("已关闭");
					break;
				case "3": //已完成
					holder.statusText.setText("已完成");
					break;
				case "0": //待付款
					holder.statusText.setText("待付款");
					break;
				case "1": //待发货
					holder.statusText.setText("待发货");
					break;
				case "2": //待确认收获
					holder.statusText.setText("待收货");
					break;
				default: //已收货
					holder.statusText.setText("已收货");
					break;
			}
			break;
		case 1:
			holder.goodsName.setText(item.getName()); //商品名称
			holder.goodsDescribe.setText(item.getSpecifications()); //商品描述
			holder.goodsCount.setText("x "+item.getNums()); //商品数量
			ImageLoader.loadWithPlaceholder(context, item.getImg(), holder.goodsImage, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
			// The price must be numeric text or BigDecimal throws NumberFormatException; an empty
			// price clears the view so a recycled row keeps no old value.
			if (!TextUtils.isEmpty(item.getPrice())) {
				/**
				 * 价格显示
				 */
				String price = "￥"+new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(item.getPrice()));
				// Pattern 0.00 with US symbols always yields two decimals after a period, so
				// indexOf finds it: "12.5" becomes "￥12.50" with the period at index 3.
				SpannableString span = new SpannableString(price);
				int indexOfpoint = price.indexOf(".");
				// On "￥12.50": 0 to 1 is the currency sign at 10dp, 1 to 3 the integer "12" at
				// 12dp, 4 to 6 the decimals at 10dp; the period keeps the view's own size.
				span.setSpan(new AbsoluteSizeSpan(10, true), 0, 1,	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(12, true), 1, indexOfpoint,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(10, true), indexOfpoint + 1,	span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.goodsPrice.setText(span);
			} else {
				holder.goodsPrice.setText("");
			}
			// Tapping a goods line opens order details with request code 1101; the context must be
			// an Activity or the cast throws ClassCastException.
			holder.midLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) context;
					SupplierOrder.startIndex = orderType;
					OrderDetailsActivity.start(activity, 1101, item.getId());
				}
			});
			break;
		case 2:
			if (!TextUtils.isEmpty(item.getOrderTotal())) {
				/**
				 * 价格显示
				 */
				String price = "总价:￥"+new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(item.getOrderTotal()));
				SpannableString span = new SpannableString(price);
				int indexOfpoint = price.indexOf(".");
				// A three-character label precedes the currency sign, shifting every span by
				// three: "总价:￥12.50" puts the sign at 3 to 4, "12" at 4 to 6, the period at 6 and
				// the decimals at 7 to 9.
				span.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(12, true), 4, indexOfpoint,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(10, true), indexOfpoint + 1,	span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.totalPrice.setText(span);
			} else {
				holder.totalPrice.setText("");
			}
			// Every button is hidden first because holders are recycled; the rules below then show
			// only those this order allows.
			holder.logisticsButton.setVisibility(View.GONE);
			holder.outGoodsButton.setVisibility(View.GONE);
			holder.confirmButton.setVisibility(View.GONE);
			holder.readyGoodsButton.setVisibility(View.GONE);
			holder.modifyPriceButton.setVisibility(View.GONE);
			holder.getMoneyButton.setVisibility(View.GONE);
			/**
			 * 配送方式(0自提,1快递)
			 * //0待付款 1待发货 2待确认收货 3已完成 4已关闭 5全部
			 */
			if (!TextUtils.isEmpty(item.getIsDelivery()) && !TextUtils.isEmpty(item.getOrderStatus())) {
				// Status 4 hides the whole footer, total included; both codes must be non-empty
				// for any button to show.
				if ("4".equals(item.getOrderStatus())) {
					holder.footLayout.setVisibility(View.GONE);
				} else {
					holder.footLayout.setVisibility(View.VISIBLE);
					switch (item.getIsDelivery()) {
						case "0": //自提
							// For pickup orders, status 0 offers price editing, status 1 shows one
							// step button picked by aid 0, 1 or 2, and status 2 shows logistics
							// only when aid is 3.
							holder.noPayedText.setVisibility(View.GONE);
							switch (item.getOrderStatus()) { //订单状态
								case "0": //待付款时,出价
									holder.modifyPriceButton.setVisibility(View.VISIBLE);
									break;
								case "1": //待发货
									switch (item.getAid()) {
										case "0": //待确认
											holder.confirmButton.setVisibility(View.VISIBLE);
											break;
										case "1": //待备货
											holder.readyGoodsButton.setVisibility(View.VISIBLE);
											break;
										case "2": //待出库
											holder.outGoodsButton.setVisibility(View.VISIBLE);
											break;
									}
									break;
								case "2": //待收货
									// 已取货,查看物流
									if ("3".equals(item.getAid())) {
										holder.logisticsButton.setVisibility(View.VISIBLE);
									}
									break;
							}
							break;
						case "1": //快递
							// For express orders, buttons appear only while status and pay status
							// are both 0, with aid picking the step; aid 0 shows confirm and price
							// editing, aid 3 logistics and payment receipt. Example: status 0, pay
							// 0, aid 2 shows only out-goods.
							holder.noPayedText.setVisibility(View.VISIBLE);
							if ("0".equals(item.getOrderStatus()) && "0".equals(item.getPayStatus())) {
								//待付款
								switch (item.getAid()) {
									case "0": //待确认
										holder.confirmButton.setVisibility(View.VISIBLE);
										holder.modifyPriceButton.setVisibility(View.VISIBLE);
										break;
									case "1": //待备货
										holder.readyGoodsButton.setVisibility(View.VISIBLE);
										break;
									case "2": //待出库
										holder.outGoodsButton.setVisibility(View.VISIBLE);
										break;
									case "3": //待收回款
										holder.logisticsButton.setVisibility(View.VISIBLE);
										holder.getMoneyButton.setVisibility(View.VISIBLE);
										break;
								}
							}
							break;
					}
					// Runs after both modes, so any order with status 3 or 5 shows logistics
					// whatever its delivery mode.
					if ("3".equals(item.getOrderStatus()) || "5".equals(item.getOrderStatus())) {
						holder.logisticsButton.setVisibility(View.VISIBLE);
					}
				}
			}
			// Listeners are attached on every bind, visible or not, so each captures this bind's
			// item and a recycled footer never acts on a previous order.
			holder.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AccountRemindDialog(context, "是否确认订单", "取消", "确认订单", new AccountRemindDialog.RemindListener() {
						@Override
						public void onConfirm() {
							confirmOrder(item);
						}
						@Override
						public void onCancel() {
						}
					}).show();
				}
			});
			holder.modifyPriceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The price dialog opens only when the adapter sits inside SupplierOrder; in
					// any other context the tap does nothing.
					if (context instanceof SupplierOrder) {
						new PriceEditDialog(context, item.getId()).show();
					}
				}
			});
			holder.readyGoodsButton.setOnClickListener(new View.OnClickListener() { //备货
				@Override
				public void onClick(View v) {
					// Ready-goods sends id and userid through prepareSupplier with no confirmation
					// step; success calls markReady with the id and delivery mode, failure toasts
					// the server's info text.
					HashMap<String, String> map = new HashMap<>();
					map.put("id", item.getId());
					map.put("userid", userId);
					new ServiceFactory.ServiceBuilder().build(SupplierApi.class).prepareSupplier(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverCallback<ResultBean>(context, false) {
						@Override
						public void onSuccess(ResultBean result) {
							TipsToast.showTips(context, "备货成功", Toast.LENGTH_SHORT);
							if (context instanceof SupplierOrder) {
								((SupplierOrder)context).markReady(item.getId(), item.getIsDelivery());
							}
						}
						@Override
						public void onFail(ResultBean result) {
							TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
						}
					});
				}
			});
			setDeliveryClickListener(holder.outGoodsButton, item); //出库
			// Payment receipt asks for confirmation first; only the dialog's confirm calls
			// confirmReceipt, and cancel does nothing.
			holder.getMoneyButton.setOnClickListener(new SafeClickListener() { //收回款
				@Override
				public void onSafeClick(View v) {
					new AccountRemindDialog(context, "确认已收款后，订单将进入完成状态", "取消", "确认已收款", new AccountRemindDialog.RemindListener() {
						@Override
						public void onConfirm() {
							confirmReceipt(item);
						}
						@Override
						public void onCancel() {
						}
					}).show();
				}
			});
			holder.logisticsButton.setOnClickListener(new View.OnClickListener() { //查看物流
				@Override
				public void onClick(View v) {
					// Opens logistics for this order id with the fixed type "1".
					MyLogistics.start(context, item.getId(), "1");
				}
			});
			break;
		}
	}
	/**
	 * Wires a button to collect the express company id and number from a fresh ScanInputDialog and
	 * send them with the order; orderId and item are captured at bind time so the request targets
	 * this row's order.
	 */
	public void setDeliveryClickListener(TextView out, final OrderListItem item) {
		final String orderId = item.getId();
		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expressDialog = new ScanInputDialog(context);
				expressDialog.setCallback(new ScanInputDialog.ResultCallback() {
					@Override
					public void onResult(String express_num, String express_id) {
						// Either value being the empty string ends here with a toast and no
						// request; the number goes out as delivery_code and the company as
						// express_id.
						if ("".equals(express_num) || "".equals(express_id)) {
							TipsToast.showTips(context, "快递信息不全", Toast.LENGTH_SHORT);
						} else {
							HashMap<String, String> outGoodsMap = new HashMap<>();
							outGoodsMap.put("userid", userId);
							outGoodsMap.put("id", orderId);
							outGoodsMap.put("express_id", express_id);
							outGoodsMap.put("delivery_code", express_num);
							new ServiceFactory.ServiceBuilder().build(SupplierApi.class).sendSupplier(outGoodsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverCallback<ResultBean>(context, false) {
								@Override
								public void onSuccess(ResultBean result) {
									TipsToast.showTips(context, "出库成功", Toast.LENGTH_SHORT);
									// Only a SupplierOrder host is told through sendOrder with id
									// and delivery mode; in any other context the toast is the
									// only effect.
									if (context instanceof SupplierOrder) {
										((SupplierOrder)context).sendOrder(item.getId(), item.getIsDelivery());
									}
								}
								@Override
								public void onFail(ResultBean result) {
									TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
								}
							});
						}
					}
				});
				expressDialog.show();
			}
		});
	}
	/**
	 * Marks payment received via getSupplierGathering after the dialog's confirm, then calls
	 * confirmPay on a SupplierOrder host with the id alone.
	 */
	private void confirmReceipt(final OrderListItem item) {
		HashMap<String, String> map = new HashMap<>();
		map.put("id", item.getId());
		map.put("userid", userId);
		new ServiceFactory.ServiceBuilder().build(SupplierApi.class).getSupplierGathering(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverCallback<ResultBean>(context, false) {
			@Override
			public void onSuccess(ResultBean result) {
				TipsToast.showTips(context, "确认收款成功", Toast.LENGTH_SHORT);
				if (context instanceof SupplierOrder) {
					((SupplierOrder)context).confirmPay(item.getId());
				}
			}
			@Override
			public void onFail(ResultBean result) {
				TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * Confirms the order via confirmSupplier after the dialog's confirm; success passes id and
	 * delivery mode to SupplierOrder.confirmOrder, failure toasts the server's info text.
	 */
	private void confirmOrder(final OrderListItem item) {
		HashMap<String, String> map = new HashMap<>();
		map.put("id", item.getId());
		map.put("userid", userId);
		new ServiceFactory.ServiceBuilder().build(SupplierApi.class).confirmSupplier(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverCallback<ResultBean>(context, false) {
			@Override
			public void onSuccess(ResultBean result) {
				TipsToast.showTips(context, "确认订单成功", Toast.LENGTH_SHORT);
				if (context instanceof SupplierOrder) {
					((SupplierOrder)context).confirmOrder(item.getId(), item.getIsDelivery());
				}
			}
			@Override
			public void onFail(ResultBean result) {
				TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * Declares fields for all three layouts, but the constructor fills only those of its viewType;
	 * fields of the other two layouts stay null.
	 */
	class OrderViewHolder extends RecyclerView.ViewHolder {
		/*公用*/
		public TextView companyName;
		public TextView statusText;
		/*中 商品信息区*/
		public RelativeLayout midLayout; //点击跳转到订单详情页
		public ImageView goodsImage;
		public TextView goodsName;
		public TextView goodsDescribe;
		public TextView goodsCount; //价格后的x 1
		public TextView goodsPrice;
		/*底部*/
		public TextView totalPrice;
		public RelativeLayout footLayout;
		public TextView confirmButton;
		public TextView logisticsButton;
		public TextView noPayedText;
		public TextView outGoodsButton;
		public TextView readyGoodsButton;
		public TextView modifyPriceButton;
		public TextView getMoneyButton;

		public OrderViewHolder(View itemView, int viewType) {
			super(itemView);
			switch (viewType) {
			case 0:
				companyName = (TextView) itemView.findViewById(R.id.company_name);
				statusText = (TextView) itemView.findViewById(R.id.status);
				break;
			case 1:
				goodsImage = (ImageView) itemView.findViewById(R.id.goods_iv);
				goodsCount = (TextView) itemView.findViewById(R.id.num);
				goodsName = (TextView) itemView.findViewById(R.id.goods_name);
				goodsDescribe = (TextView) itemView.findViewById(R.id.discribe);
				goodsPrice = (TextView) itemView.findViewById(R.id.price);
				midLayout = (RelativeLayout) itemView.findViewById(R.id.rl_mid);
				break;
			case 2:
				totalPrice = (TextView) itemView.findViewById(R.id.total_price);
				confirmButton = (TextView) itemView.findViewById(R.id.confirm);
				logisticsButton = (TextView) itemView.findViewById(R.id.logistics);
				outGoodsButton = (TextView) itemView.findViewById(R.id.out_goods);
				readyGoodsButton = (TextView) itemView.findViewById(R.id.ready_goods);
				modifyPriceButton = (TextView) itemView.findViewById(R.id.modify_price);
				getMoneyButton = (TextView) itemView.findViewById(R.id.get_money);
				noPayedText = (TextView) itemView.findViewById(R.id.no_payed);
				footLayout = (RelativeLayout) itemView.findViewById(R.id.shop_order_foot_ry);
				break;
			}
		}
	}
}
