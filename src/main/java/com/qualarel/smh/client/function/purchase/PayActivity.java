/*
 * Runs a checkout screen that pays either a purchase order (type 0) or a credit repayment (type
 * 1). When launched with sync mode "0" it polls with a token every 5 seconds until the server
 * returns an order id and merge number; otherwise it takes the order id from the intent. Either
 * path loads the amounts into the shared orderInfo holder, sets balanceSufficient and calls
 * updateView. The pay button goes through submitPayment and executePayCall, and processPayData
 * then hands off to the external pay utility, the offline info screen or the result screen,
 * sometimes after checkPayToken polls for the parameters. A static callback list tells other
 * screens when payment is abandoned.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.didi.payment.model.PayModel;
import com.qualarel.didi.payment.pay.callback.PayResult;
import com.qualarel.didi.payment.pay.callback.PayResultListener;
import com.qualarel.didi.payment.pay.util.DiDiPayUtil;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.function.purchase.goods.GoodsInfo;
import com.qualarel.smh.client.function.purse.SetPayPasswordActivity;
import com.qualarel.smh.client.function.purse.SetSecurityActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.OneButtonRemindDialog;
import com.qualarel.smh.client.views.PayPasswordDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 支付订单和还款Activity
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**支付方式，0：订单支付，1：还款支付*/
	private int payType = 0;
	/**
	 * Hidden in initData and shown only by updateView, so nothing is visible until the detail
	 * request succeeds.
	 */
	private LinearLayout payLayout;
	private LinearLayout creditLayout;
	private TextView totalLabelText, totalText;
	private TextView creditText, creditAvailableText, orderAmountText, balanceText;
	private LinearLayout changeLayout, wechatLayout, alipayLayout, unionLayout, offlineLayout;
	private ImageView changeCheck, wechatCheck, alipayCheck, unionCheck, offlineCheck;
	private TextView payButton;
	/**
	 * Reuses GoodsInfo setters as slots. The share URL field holds the chosen payment id, where ""
	 * means none. Goods price is the total, market price the amount to pay, brand name the wallet
	 * balance, stock count the credit limit, unit name the available credit and video URL the spec
	 * status.
	 */
	private GoodsInfo orderInfo;

	private boolean fromOrderDetail = false;						// 是否从订单详情页转入支付页面
	private LoadingDialog loadingDialog;							// 通用的加载进度框
	private LoadingDialog syncLoadingDialog;						// 检查同步状态用到的加载进度框
	private String orderId;	// 订单id
	private String mergeNo;	// 合并订单no
	/**
	 * True only when the wallet balance is at least the amount to pay. It keeps its previous
	 * value, false at first, if either number fails to parse.
	 */
	private boolean balanceSufficient;								// 零钱足够

	private String token;	// 同步支付标识
	/**
	 * "0" means the screen starts with a token and must poll for the order; any other value,
	 * including null, reads ORDER_ID instead.
	 */
	private String syncMode;// 同步订单标识，0：同步，1：非同步
	/**
	 * Static, so it is shared by every instance. A registered callback stays in the list until
	 * unregisterCallback removes it.
	 */
	public static List<ToggleCallback> activeCallbacks = new ArrayList<ToggleCallback>(); // 观察订单状态变化

	private String userId;// 用户id

	private PurchaseApi payApi;

	/**
	 * Allows a single automatic resubmission per screen instance. executePayCall clears it on
	 * first use and nothing sets it back.
	 */
	private boolean passwordRetryAllowed = true;		// 支付请求失败后是否允许重新提交

	/**
	 * Serves both pollSyncStatus and checkPayToken retries. onDestroy removes every pending post
	 * so no poll runs after the screen is gone.
	 */
	private Handler payTokenHandler = new Handler();	// 轮询支付参数

	@Override
	public void initView() {
		setContentView(R.layout.activity_pay);
		// 添加头部
		TitleBar.addTitle(this, "收银台", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		payLayout = (LinearLayout) findViewById(R.id.pay_ll);
		creditLayout = (LinearLayout) findViewById(R.id.pay_credit_ll);
		totalLabelText = (TextView) findViewById(R.id.pay_total_name);
		totalText = (TextView) findViewById(R.id.pay_total);
		creditText = (TextView) findViewById(R.id.pay_credit);
		creditAvailableText = (TextView) findViewById(R.id.pay_credit_available);
		orderAmountText = (TextView) findViewById(R.id.pay_order_amount);
		balanceText = (TextView) findViewById(R.id.pay_balance);
		changeLayout = (LinearLayout) findViewById(R.id.pay_change_ll);
		wechatLayout = (LinearLayout) findViewById(R.id.pay_wechat_ll);
		alipayLayout = (LinearLayout) findViewById(R.id.pay_alipay_ll);
		unionLayout = (LinearLayout) findViewById(R.id.pay_union_ll);
		offlineLayout = (LinearLayout) findViewById(R.id.pay_offline);
		changeCheck = (ImageView) findViewById(R.id.pay_change_check);
		wechatCheck = (ImageView) findViewById(R.id.pay_wechat_check);
		alipayCheck = (ImageView) findViewById(R.id.pay_alipay_check);
		unionCheck = (ImageView) findViewById(R.id.pay_union_check);
		offlineCheck = (ImageView) findViewById(R.id.pay_offline_check);
		payButton = (TextView) findViewById(R.id.pay_dopay);
	}

	@Override
	public void initData() {
		payApi = ServiceFactory.createService(PurchaseApi.class);
		userId = ClientApplication.getInstance().loadLoginInfo().getUserId();	// 获取登录的用户id
		// The layout stays hidden and the button grey until details load and a method is picked.
		payLayout.setVisibility(View.GONE);
		payButton.setBackgroundResource(R.color.color_e6e6e6);

		orderInfo = new GoodsInfo();
		// "" marks no payment method selected. selectPayMethod and the pay button call equals and
		// isEmpty on this value, so it is never left null.
		orderInfo.setShareUrl("");

		syncMode = getIntent().getStringExtra("SYNC");			// 获取同步支付标识
		payType = getIntent().getIntExtra("TYPE", 0);
		fromOrderDetail = getIntent().getBooleanExtra("IS_FROM_ORDER_DETAIL", false);


		if ("0".equals(syncMode)) {
			// Posting to a view defers showing the dialog until the view is attached; isFinishing
			// skips it if the screen is already closing.
			findViewById(R.id.loPSCTop).post(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						syncLoadingDialog = new LoadingDialog(PayActivity.this);		// 显示全屏进度
						syncLoadingDialog.show();
					}
				}
			});

			token = getIntent().getStringExtra("TOKEN");
			// The poll starts at once, so its reply may come before the posted dialog exists; that
			// is why each dismiss of syncLoadingDialog is wrapped in try.
			pollSyncStatus();		// 轮询同步状态

		} else {
			orderId = getIntent().getStringExtra("ORDER_ID");
			orderInfo.setGoodsId(getIntent().getStringExtra("ORDER_ID"));

			// A type other than 0 or 1 loads nothing and the layout stays hidden.
			if (!TextUtils.isEmpty(orderId)) {
				if (payType == 0) {
					loadOrderDetail();		// 加载订单详情
				} else if (payType == 1) {
					loadRechargeDetail();	// 加载还款详情
				}
			} else {
				showMessage("订单号异常");
			}
		}
	}

	/**
	 * 是否放弃支付
	 */
	@Override
	public void onBackPressed() {
		// Only confirming abandons the payment; cancelling leaves the screen as it is.
		new AccountRemindDialog(PayActivity.this,
				"是否放弃支付",
				"取消",
				"确认", new AccountRemindDialog.RemindListener() {

			@Override
			public void onConfirm() {
				// 订单支付
				if (payType == 0){
					// 不是从订单详情进入支付的，回到订单列表页面
					if (!fromOrderDetail) {
						Intent intent = new Intent(PayActivity.this,PurchaseOrder.class);
						intent.putExtra("is_from_pay", true);
						// CLEAR_TOP brings back an existing order list and closes the screens
						// above it, so back navigation does not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					// 回调，修改上个界面展示的订单状态
					if (activeCallbacks != null) {
						// Every registered observer gets onToggle(false), the only call this class
						// makes on them.
						for (int i = 0; i < activeCallbacks.size(); i++) {
							activeCallbacks.get(i).onToggle(false);
						}
					}
				} else if (payType == 1){
					// 还款支付
				}

				// Runs for both types; a repayment only closes the screen.
				finish();
			}

			@Override
			public void onCancel() {

			}
		}).show();
	}

	@Override
	public void initListener() {
		changeLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		unionLayout.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);

		payButton.setOnClickListener(new SafeClickListener(){

			@Override
			public void onSafeClick(View view) {

				// Nothing is selected yet, so no request is sent.
				if (TextUtils.isEmpty(orderInfo.getShareUrl())) {
					TipsToast.showTips(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT);
					return;
				}

				// 获取本地保存的用户信息
				MemberModel member = ClientApplication.getInstance().loadLoginInfo();
				if (ClientApplication.getInstance().isNetworkAvailable()) {
					// 微信、支付宝、银联、线下直接支付
					if ("4".equals(orderInfo.getShareUrl()) || "5".equals(orderInfo.getShareUrl())
							|| "6".equals(orderInfo.getShareUrl()) || "11".equals(orderInfo.getShareUrl())) {
						submitPayment("");
					} else {
						// Without a wallet password the user is offered SetPayPasswordActivity;
						// the payment is not resumed afterwards and must be started again.
						if (member.getIsSetWalletPsw()) {
							// 从零钱支付
							if (balanceSufficient) {
								// The dialog's callback calls submitPayment with the entered
								// password.
								PayPasswordDialog dialog = new PayPasswordDialog(PayActivity.this, orderInfo,
										true, "", false, new PayPasswordCallback(orderInfo));
								dialog.show();
							} else {
								TipsToast.showTips(PayActivity.this, "零钱余额不足", Toast.LENGTH_SHORT);
							}
						} else {
							new AccountRemindDialog(PayActivity.this,
									"您还未设置支付密码,是否立即去设置", "取消",
									"现在去设置", new AccountRemindDialog.RemindListener() {

								@Override
								public void onConfirm() {
									Intent intent = new Intent(
											PayActivity.this,
											SetPayPasswordActivity.class);
									intent.putExtra(
											"from",
											SetPayPasswordActivity.FROM_SET_PAY);
									startActivity(intent);
								}

								@Override
								public void onCancel() {
								}
							}).show();
						}
					}
				} else {
					TipsToast.showTips(PayActivity.this, getString(R.string.network_time_out), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			// 零钱支付
			case R.id.pay_change_ll:
				// Taps on the wallet row are ignored when the balance is short, so "2" can only be
				// selected when balanceSufficient is true.
				if (balanceSufficient) {
					selectPayMethod("2", changeCheck);
				}
				break;

			// 微信支付
			case R.id.pay_wechat_ll:
				selectPayMethod("4", wechatCheck);
				break;

			// 支付宝支付
			case R.id.pay_alipay_ll:
				selectPayMethod("5", alipayCheck);
				break;

			// 银联支付
			case R.id.pay_union_ll:
				selectPayMethod("6", unionCheck);
				break;

			// 线下支付
			case R.id.pay_offline:
				selectPayMethod("11", offlineCheck);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any spinner left open before leaving the screen, such as the one shown before the
		// WeChat hand-off.
		disMissMyloading();
	}

	/**
	 * 改变选中的支付方式
	 *
	 * @param payId 支付方式id
	 * @param view	选中框
	 */
	private void selectPayMethod(String payId, ImageView view) {
		// Acts as a toggle. With "4" selected, tapping WeChat again clears the id to "" and greys
		// the button; tapping Alipay sets "5", greys every tick and marks Alipay. The wallet tick
		// is reset only when the balance suffices, because otherwise it shows the "none" image set
		// by updateView.
		if (!orderInfo.getShareUrl().equals(payId)) {
			orderInfo.setShareUrl(payId);

			if (balanceSufficient) {
				changeCheck.setImageResource(R.drawable.pay_sel_btn_gray);
			}

			wechatCheck.setImageResource(R.drawable.pay_sel_btn_gray);
			alipayCheck.setImageResource(R.drawable.pay_sel_btn_gray);
			unionCheck.setImageResource(R.drawable.pay_sel_btn_gray);
			offlineCheck.setImageResource(R.drawable.pay_sel_btn_gray);
			view.setImageResource(R.drawable.pay_sel_btn);
			payButton.setBackgroundResource(R.color.color_f5b617);
		} else {
			orderInfo.setShareUrl("");
			view.setImageResource(R.drawable.pay_sel_btn_gray);
			payButton.setBackgroundResource(R.color.color_e6e6e6);
		}
	}

	/**
	 * 轮询同步支付状态
	 */
	private void pollSyncStatus() {

		// Succeeds once the server has produced the order. Status "0" shows the message and stops,
		// "3" opens the order list and closes this screen, and any other status retries after 5000
		// ms.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		paramsMap.put("token", token);
		Call<ResultBean> call = payApi.getOrderNo(paramsMap);
		call.enqueue(new DialogCallback<ResultBean>(this, false) {

			@Override
			public void onSuccess(ResultBean t) {
				try {
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));

					try {
						// 关闭全屏加载框
						syncLoadingDialog.dismiss();
					} catch (Exception e) {

					}

					JsonHelper jsonData = new JsonHelper(json.getObject("data"));
					// orderId and mergeNo identify the order in every later request. Either may
					// come back empty, so loadOrderDetail and submitPayment send only the
					// non-empty ones.
					orderId = jsonData.getString("orderid");
					mergeNo = jsonData.getString("merge_no");

					if (payType == 0) {
						loadOrderDetail();

					} else if (payType == 1) {
						loadRechargeDetail();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {
				try {
					// The failure body is parsed before the switch. If it is not valid JSON the
					// exception is caught and neither the message nor the retry happens.
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));

					switch (t.getStatus()) {
						case "0":
							try {
								// 关闭全屏加载框
								syncLoadingDialog.dismiss();
							} catch (Exception e) {

							}
							showMessage(t.getInfo());
							break;

						case "3":
							PurchaseOrder.start(PayActivity.this);
							finish();
							break;

						default:
							// No retry is scheduled once the screen is finishing; onDestroy also
							// clears retries already posted.
							if (!isFinishing()) {
								payTokenHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										pollSyncStatus();
									}
								}, 5000);
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 设置支付状态变化回调
	 * @param callback
	 */
	public static void registerCallback(ToggleCallback callback) {
		// Null callbacks and duplicates are ignored, so one observer is never notified twice.
		if (activeCallbacks != null && callback != null) {
			if (!activeCallbacks.contains(callback)) {
				activeCallbacks.add(callback);
			}
		}
	}

	/**
	 * 取消支付状态变化回调
	 * @param callback
	 */
	public static void unregisterCallback(ToggleCallback callback) {
		if (activeCallbacks != null && callback != null) {
			if (activeCallbacks.contains(callback)) {
				activeCallbacks.remove(callback);
			}
		}
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		payLayout.setVisibility(View.VISIBLE);

		// Labels the amount as a repayment total for type 1 and as an order total otherwise.
		totalLabelText.setText(payType == 1 ? "还款总额" : "订单总额");
		totalText.setText("￥" + orderInfo.getGoodsPrice());

		if (payType == 1) {
			creditLayout.setVisibility(View.GONE);
		} else {
			// The credit row shows only for a positive credit limit. For example "500" shows it,
			// while "0.00" or an empty value hides it.
			String creditHead = orderInfo.getStockCount();
				if (!TextUtils.isEmpty(creditHead)) {
					if (Double.valueOf(creditHead) > 0) {
						creditLayout.setVisibility(View.VISIBLE);
					} else {
						creditLayout.setVisibility(View.GONE);
					}
				} else {
					creditLayout.setVisibility(View.GONE);
				}
		}

		creditText.setText("￥" + orderInfo.getStockCount());// 授信额度
		creditAvailableText.setText("授信账户可用余额￥" + orderInfo.getUnitName());// 授信可用

		orderAmountText.setText("￥" + orderInfo.getMarketPrice());

		// When the balance is short the row says so and the tick gets the "none" image, matching
		// onClick ignoring wallet taps.
		if (balanceSufficient) {
			balanceText.setText("您的账户零钱余额：￥" + orderInfo.getBrandName());
		} else {
			balanceText.setText("您的账户零钱余额不足：￥" + orderInfo.getBrandName());
			changeCheck.setImageResource(R.drawable.pay_sel_none);
		}

        /* 规格状态：0：下架，2：库存不足 */
		String status = orderInfo.getVideoUrl();
		// Status "0" (delisted) or "2" (out of stock) blocks payment. Confirming returns the order
		// id with RESULT_OK and closes the screen. Repayments never set this field, so the dialog
		// never shows for them.
		if (!TextUtils.isEmpty(status) && (status.equals("0") || status.equals("2"))){
			String message = status.equals("0")?"商品已下架":"商品库存不足";
			new OneButtonRemindDialog(this, "",
					message, "确定", new OneButtonRemindDialog.OneRemindListener() {
				@Override
				public void onConfirm() {
					// 带回订单id返回上个页面
					Intent intent = new Intent();
					intent.putExtra("id", orderId);
					setResult(RESULT_OK, intent);
					finish();
				}

			}).show();
		}
	}

	/**
	 * 加载订单详情，显示支付金额
	 */
	private void loadOrderDetail() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		// In sync mode only the ids returned by the poll are known, so each one is sent only if
		// present.
		if (!TextUtils.isEmpty(orderId)){
			paramsMap.put("orderid", orderId);
		}
		if (!TextUtils.isEmpty(mergeNo)){
			paramsMap.put("merge_no", mergeNo);
		}

		Call<ResultBean> call = payApi.orderPay(paramsMap);
		call.enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean t) {
				try {
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));
					JsonHelper jsonData = new JsonHelper(json.getObject("data"));

					// Stores the server fields in the reused GoodsInfo slots; updateView,
					// processPayData and the balance check read them from there.
					orderInfo.setGoodsName(jsonData.getString("order_no")); // 订单号
					orderInfo.setGoodsCode(jsonData.getString("status"));// 订单状态
					orderInfo.setGoodsImage(jsonData.getString("real_amount"));// 应付金额
					orderInfo.setGoodsPrice(jsonData.getString("order_total"));// 订单总额
					orderInfo.setMarketPrice(jsonData.getString("order_amount"));// 订单支付金额
					orderInfo.setStockCount(jsonData.getString("credit_account"));// 授信额度
					orderInfo.setUnitName(jsonData.getString("available_balance"));// 授信可用
					orderInfo.setBrandName(jsonData.getString("balance"));// 零钱余额
					orderInfo.setCategoryId(jsonData.getString("is_balance"));
					orderInfo.setCategoryName(jsonData.getString("recharge"));
					orderInfo.setDetailUrl(jsonData.getString("is_recharge"));
					orderInfo.setVideoUrl(jsonData.getString("product_status"));// 规格状态

					// 判断零钱余额是否足够支付订单
					try {
						// Example: a balance of "80.00" against a pay amount of "100.00" gives 80
						// >= 100, which is false, so the wallet is disabled. A null or non-numeric
						// value throws, the exception is caught and the flag keeps its old value.
						if (Double.valueOf(orderInfo.getBrandName()) >= Double.valueOf(orderInfo.getMarketPrice())) {
							balanceSufficient = true;
						} else {
							balanceSufficient = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 更新view
					updateView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {
				TipsToast.showTips(PayActivity.this, t.getInfo(), Toast.LENGTH_LONG);
			}
		});

	}

	/**
	 * 加载还款详情，显示支付金额
	 */
	private void loadRechargeDetail() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		paramsMap.put("id", orderId);
		Call<ResultBean> call = payApi.creditRepayment(paramsMap);
		call.enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean t) {

				try {
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));
					JsonHelper jsonData = new JsonHelper(json.getObject("data"));

					// A repayment has a single amount, so it fills both the total and the amount
					// to pay; the credit fields stay unset.
					orderInfo.setGoodsPrice(jsonData.getString("money"));// 还款总额
					orderInfo.setMarketPrice(jsonData.getString("money"));// 订单支付金额
					orderInfo.setBrandName(jsonData.getString("balance"));// 零钱余额

					// 判断零钱余额是否足够支付
					try {
						if (Double.valueOf(orderInfo.getBrandName()) >= Double.valueOf(orderInfo.getMarketPrice())) {
							balanceSufficient = true;
						} else {
							balanceSufficient = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 更新view
					updateView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {
				TipsToast.showTips(PayActivity.this, t.getInfo(), Toast.LENGTH_LONG);
			}
		});

	}
	
	/**
	 * Shows the spinner, then routes the reply. A success with sync "0" means the pay parameters
	 * are not ready yet, so checkPayToken polls with the returned token; any other success goes
	 * straight to processPayData. On failure, "0" shows the message, "2" offers password recovery,
	 * "3" offers re-entry, and anything else resubmits once with the same password.
	 */
	private void executePayCall(Call<ResultBean> call, final String password) {

		showMyLoading();
		call.enqueue(new DialogCallback<ResultBean>(this, false) {

			@Override
			public void onSuccess(ResultBean t) {
				try {
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));
					String info = t.getInfo();
					JsonHelper jsonData = new JsonHelper(json.getObject("data"));

					if ("0".equals(jsonData.getString("sync"))) {
						checkPayToken(jsonData.getString("token"));

					} else {
						processPayData(jsonData);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {

				switch (t.getStatus()) {

					case "0":
						showMessage(t.getInfo());
						break;

					case "2":
						showForgotPasswordDialog(t.getInfo());
						break;

					case "3":
						showRetryPasswordDialog(t.getInfo());
						break;

					// 失败后重新提交一次
					default:
						if (passwordRetryAllowed && !isFinishing()) {
							// The spinner is closed first because the resubmission opens a new
							// one; showMyLoading replaces the stored reference, so the old dialog
							// could no longer be dismissed.
							disMissMyloading();
							submitPayment(password);
							// Cleared just after resubmitting, so a second unclassified failure
							// shows the message instead of looping.
							passwordRetryAllowed = false;
						} else if (!isFinishing()) {
							showMessage(t.getInfo());
						}
						break;
				}
			}
		});
	}

	/**
	 * 处理支付结果
	 *
	 * @param jsonData
	 */
	private void processPayData(JsonHelper jsonData) {
		// Ids 4, 5, 6 and 11 need a client-side step. Any other method, which here can only be the
		// wallet, goes straight to the result screen.
		disMissMyloading();
		if (orderInfo.getShareUrl().equals("4")
				|| orderInfo.getShareUrl().equals("5")
				|| orderInfo.getShareUrl().equals("6")
				|| orderInfo.getShareUrl().equals("11")) {

			if (orderInfo.getShareUrl().equals("11")){
				// Offline payment opens the info screen with the amount to pay and the order
				// number, which is kept in the goods name slot.
				PayInfoActivity.start(PayActivity.this,
						orderInfo.getMarketPrice(), orderInfo.getGoodsName());
				finish();
			} else {

				JsonHelper result = new JsonHelper(
						jsonData.getObject("result"));

				HashMap<String, String> params = new HashMap<String, String>();
				PayModel model;
				// Maps "4" to weixin and "5" to zhifubaoLite; everything else reaching this point
				// is "6" and maps to unionpay.
				if (orderInfo.getShareUrl().equals("4")) {
					model = PayModel.weixin;
				} else if (orderInfo.getShareUrl().equals("5")) {
					model = PayModel.zhifubaoLite;
				} else {
					model = PayModel.unionpay;
				}

				if (model == PayModel.weixin) {
					params.put("order", result.getString("id"));
					params.put("appid", result.getString("appid"));
					params.put("mch_id", result.getString("mch_id"));
					params.put("prepay_id", result.getString("prepay_id"));
					params.put("key", result.getString("key"));
					params.put("amt", "2.0");
					// Only the WeChat path shows a spinner here; paymentCallback or onResume
					// closes it.
					showMyLoading();
				} else if (model == PayModel.zhifubaoLite) {
					params.put("partner", result.getString("partner"));
					params.put("seller_id", result.getString("seller_id"));
					params.put("notify_url", result.getString("notify_url"));
					params.put("out_trade_no", result.getString("out_trade_no"));
					params.put("subject", result.getString("subject"));
					params.put("body", result.getString("body"));
					params.put("amt", result.getString("total_fee"));
					params.put("it_b_pay", result.getString("it_b_pay"));
				} else if (model == PayModel.unionpay) {
					params.put("tn", result.getString("tn"));
					params.put("amt", "2.0");
				}

				// The outcome comes back through paymentCallback.
				DiDiPayUtil.payDirectly(PayActivity.this, params, model,
						paymentCallback);
			}
		} else {
			openPayResult();
		}
	}

	/**
	 * Only a success moves on to the result screen. A failure or a raw result just closes the
	 * spinner and leaves the screen open for another attempt.
	 */
	private PayResultListener paymentCallback = new PayResultListener() {

		@Override
		public void onSuccess(PayResult result, PayModel model, String code,
				String errormsg) {
			disMissMyloading();
			openPayResult();
		}

		@Override
		public void onFailure(PayResult result, PayModel model, String code,
				String errormsg) {
			disMissMyloading();
			if (!TextUtils.isEmpty(errormsg)) {
			}
		}

		@Override
		public void onResult(String resultCode, String errorcode,
				HashMap<?, ?> errormsg) {
			disMissMyloading();
		}
	};

	/**
	 * 订单提交支付
	 * 
	 * @param password
	 *            支付密码，零钱支付时传入
	 */
	private void submitPayment(String password) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		// An order sends orderid and merge_no when present, and the password only when one was
		// entered. A repayment sends id and always sends paymentpwd, even when it is "". Any other
		// type sends nothing.
		if (payType == 0) {
			paramsMap.put("userid", userId);
			if (!TextUtils.isEmpty(orderId)){
				paramsMap.put("orderid", orderId);
			}
			if (!TextUtils.isEmpty(mergeNo)){
				paramsMap.put("merge_no", mergeNo);
			}
			paramsMap.put("payid", orderInfo.getShareUrl());
			// 零钱支付，传入支付密码
			if (!TextUtils.isEmpty(password)) {
				paramsMap.put("paymentpwd", password);
			}

			Call<ResultBean> call = payApi.doPurchasePay(paramsMap);
			executePayCall(call, password);

		} else if (payType == 1) {// 还款支付
			paramsMap.put("userid", userId);
			paramsMap.put("id", orderId);
			paramsMap.put("payid", orderInfo.getShareUrl());
			paramsMap.put("paymentpwd", password);

			Call<ResultBean> call = payApi.creditDoPay(paramsMap);
			executePayCall(call, password);
		}
	}

	/**
	 * 支付密码输入框的回调
	 */
	class PayPasswordCallback implements PayPasswordDialog.PasswordCallback {

		/**
		 * Kept only to rebuild the dialog on reinput; the submission itself uses the outer
		 * activity's state through submitPayment.
		 */
		private GoodsInfo orderInfo;

		public PayPasswordCallback(GoodsInfo orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void onPasswordComplete(String password) {
			submitPayment(password);
		}

		@Override
		public void onForgetPassword() {
			Intent intent = new Intent(PayActivity.this,
					SetSecurityActivity.class);
			intent.putExtra("from",
					SetSecurityActivity.MODE_VERIFY_QUESTION);
			startActivity(intent);
		}

		@Override
		public void onReinput() {
			PayPasswordDialog dialog = new PayPasswordDialog(PayActivity.this,
					orderInfo, true, "", false, new PayPasswordCallback(
							orderInfo));
			dialog.show();
		}
	}

	/**
	 * 根据token获取支付参数，失败时轮询
	 */
	public void checkPayToken(final String token) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		// When no user is logged in the request goes out with no parameters.
		if (LoginUtils.isLoggedIn()) {
			paramsMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
			paramsMap.put("token", token);
		}

		Call<ResultBean> call = payApi.getPayParameter(paramsMap);
		call.enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean t) {
				try {
					JsonHelper json = new JsonHelper(new JSONObject(t.getJsonStr()));

					JsonHelper jsonData = new JsonHelper(json.getObject("data"));

					processPayData(jsonData);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {
				// Status handling follows executePayCall, except that any unclassified failure
				// polls again every 5000 ms with no limit until a success, a classified status or
				// the screen closes.
				switch (t.getStatus()) {

					case "0":
						showMessage(t.getInfo());
						break;

					case "3":
						showRetryPasswordDialog(t.getInfo());
						break;

					case "2":
						showForgotPasswordDialog(t.getInfo());
						break;

					default:
						if (!isFinishing()) {
							payTokenHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									checkPayToken(token);

								}
							}, 5000);
						}
						break;
				}
			}
		});
	}

	/**
	 * 提示重新输入或找回密码
	 */
	private void showRetryPasswordDialog(String info) {
        disMissMyloading();
		// The cancel button, labelled re-enter, reopens the password dialog; the confirm button,
		// labelled forgot password, opens the security screen.
		new AccountRemindDialog(PayActivity.this, info, "重新输入",
				"忘记密码", new AccountRemindDialog.RemindListener() {

					@Override
					public void onConfirm() {
						openSecuritySettings();
					}

					@Override
					public void onCancel() {
						new PayPasswordDialog(PayActivity.this, orderInfo,
								true, "", false, new PayPasswordCallback(orderInfo)).show();
					}
				}).show();
	}

	/**
	 * 设置安全问题
	 */
	private void openSecuritySettings() {
		Intent intent = new Intent(PayActivity.this,
				SetSecurityActivity.class);
		intent.putExtra("from",
				SetSecurityActivity.MODE_VERIFY_QUESTION);
		startActivity(intent);
	}

	/**
	 * 忘记密码
	 */
    private void showForgotPasswordDialog(String info) {
        disMissMyloading();
        // Offers only recovery; cancelling leaves the screen open with no new dialog.
        new AccountRemindDialog(PayActivity.this,
                info,
                "取消",
                "忘记密码", new AccountRemindDialog.RemindListener() {

            @Override
            public void onConfirm() {
                openSecuritySettings();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending polls first. syncLoadingDialog is null outside sync mode, so the dismiss
		// is wrapped.
		payTokenHandler.removeCallbacksAndMessages(null);
		try {
			syncLoadingDialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * 跳转支付结果界面
	 */
	private void openPayResult() {
		// Passes the order ids, entry flag and type, then finishes so back does not return to
		// checkout.
		Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("ORDER_ID", orderId);//订单ID
        intent.putExtra("MERGE_NO", mergeNo);//合并订单NO
        intent.putExtra("IS_FROM_ORDER_DETAIL", fromOrderDetail);
		if (payType == 0) {
			intent.putExtra("TYPE", 0);// 支付请求
		} else if (payType == 1) {
			intent.putExtra("TYPE", 1);// 还款请求
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 显示提示
	 */
	private void showMessage(String info) {
		// Closes the spinner first so the message is not hidden behind it.
		disMissMyloading();
		new OneButtonRemindDialog(PayActivity.this, "",
				info, "确定", new OneButtonRemindDialog.OneRemindListener() {

					@Override
					public void onConfirm() {

					}
				}).show();
	}

	private void showMyLoading() {
		// Creates a new dialog each call and overwrites the stored one, so any earlier spinner
		// must be dismissed before calling this.
		PayActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new LoadingDialog(PayActivity.this);
				loadingDialog.show();
			}
		});
	}

	private void disMissMyloading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the reference makes repeated calls harmless.
			loadingDialog = null;
		}
	}

	/**
	 * Sync mode "0" stores parameter as the token and "1" stores it as the order id; any other
	 * mode stores neither, and initData then reports a missing order number. type is parsed with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException before the screen
	 * starts.
	 */
	public static void launch(Context context, String syncMode, String parameter, String type, boolean isFromOrderDetail) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("SYNC", syncMode);
		if ("0".equals(syncMode)){
			intent.putExtra("TOKEN", parameter);
		} else if ("1".equals(syncMode)){
			intent.putExtra("ORDER_ID", parameter);
		}
		intent.putExtra("TYPE", Integer.parseInt(type));
		intent.putExtra("IS_FROM_ORDER_DETAIL", isFromOrderDetail);
		context.startActivity(intent);
	}
}
