/*
 * Shows the outcome of an order payment (payType 0) or a credit repayment (payType 1) by polling
 * the server. initData reads the ids from the intent and starts a Handler loop. Each tick calls
 * requestPayStatus, whose success triggers requestPayResult, and a parsed result stops the loop,
 * fills the result views and sets paid. Leaving through onBackPressed stops the loop, may open the
 * order list and tells PayActivity's registered callbacks whether payment succeeded; onDestroy
 * also stops the loop.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TitleBar;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

	/* View Part */
	private LinearLayout resultLayout, loadingLayout;
	private TextView orderNoText, timeText, statusText, moneyText, completeButton;
	private ImageView statusIcon;
	private Handler handler;
	private Runnable pollTask;
	/**
	 * Total milliseconds scheduled so far; it also serves as the next delay, so polls space out
	 * further each time.
	 */
	private int pollElapsed;

	/* Data Part */
	private String orderId, mergeNo, userId;
	/**
	 * 0 selects the order endpoints and 1 the credit endpoints; the intent default is 0.
	 */
	private int payType;
	private PurchaseApi orderApi;
	/**
	 * Set only after a result has been parsed and shown, and reported to the callbacks on leaving.
	 */
	private boolean paid = false, fromOrderDetail = false;

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_purchase_pay_result);
		TitleBar.addTitle(this, "支付结果", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		resultLayout = (LinearLayout) this.findViewById(R.id.pay_result_ll);
		loadingLayout = (LinearLayout) this.findViewById(R.id.pay_result_ing_ll);

		orderNoText = (TextView) this.findViewById(R.id.pay_result_no);
		timeText = (TextView) this.findViewById(R.id.pay_result_time);
		statusText = (TextView) this.findViewById(R.id.pay_result_status);
		moneyText = (TextView) this.findViewById(R.id.pay_result_money);
		completeButton = (TextView) this.findViewById(R.id.pay_result_complete);
		statusIcon = (ImageView) this.findViewById(R.id.pay_result_ico);

	}

	@Override
	public void initData() {
		orderApi = ServiceFactory.createService(PurchaseApi.class);
		userId = ClientApplication.getInstance().loadLoginInfo().getUserId();

		/* View Part */
		resultLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		/* Data Part */
		orderId = getIntent().getStringExtra("ORDER_ID");
		mergeNo = getIntent().getStringExtra("MERGE_NO");
		payType = getIntent().getIntExtra("TYPE", 0);
		fromOrderDetail = getIntent().getBooleanExtra("IS_FROM_ORDER_DETAIL", false);

		startPolling();
	}

	@Override
	public void initListener() {
		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		stopPolling();
		// Only order payments that did not come from the order detail screen reopen the order list
		// and notify the callbacks.
		if (payType == 0) {
			if (!fromOrderDetail) {
				Intent intent = new Intent(PayResultActivity.this,
						PurchaseOrder.class);
				intent.putExtra("is_from_pay", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// Each registered callback gets paid, so a back press before any result reports
				// false.
				if(PayActivity.activeCallbacks != null){
					for (int i = 0; i < PayActivity.activeCallbacks.size(); i++) {
						
						PayActivity.activeCallbacks.get(i).onToggle(paid);
					}
				}
			}
		}
		finish();
	}

	private void requestPayStatus() {
		Map<String, String> params = new HashMap<String, String>();
		// Any payType other than 0 or 1 sends no request, so ticks do nothing.
		if (payType == 0) {
			params.put("userid", userId);
			if (!TextUtils.isEmpty(orderId)) {
				params.put("orderid", orderId);
			}
			if (!TextUtils.isEmpty(mergeNo)) {
				params.put("merge_no", mergeNo);
			}
			enqueueStatus(orderApi.checkOrder(params));
		} else if (payType == 1) {
			params.put("userid", userId);
			params.put("id", orderId);
			enqueueStatus(orderApi.checkCredit(params));
		}
	}

	private void enqueueStatus(Call<ResultBean> call) {
		call.enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean bean) {
				requestPayResult();
			}

			// A failed status check leaves the loop running, so the next tick simply asks again.
			@Override
			public void onFail(ResultBean bean) {

			}
		});
	}

	private void enqueueResult(Call<ResultBean> call) {
		call.enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean bean) {
				try {
					JsonHelper jsonHelper = new JsonHelper(
							new JSONObject(bean.getJsonStr()));
					JsonHelper dataHelper = new JsonHelper(
							jsonHelper.getJsonObject("data"));

					// Polling stops only after the body parses as JSON; a JSONException skips this
					// and keeps polling.
					stopPolling();
					resultLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					statusIcon.setImageResource(R.drawable.pay_ok_ico);
					if (payType == 0) {
						orderNoText
								.setText("交易编号："+dataHelper.getString("order_no"));
						timeText.setText("交易时间："+dataHelper.getString("pay_time"));
						moneyText.setText("￥"+dataHelper.getString("order_total"));
						statusText.setText("支付成功");
					} else if (payType == 1) {
						orderNoText.setText("交易编号："+dataHelper.getString("credit_no"));
						timeText.setText("交易时间："+dataHelper.getString("time_end"));
						moneyText.setText("￥"+dataHelper.getString("money"));
						statusText.setText("还款成功");
					}
					paid = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean bean) {

			}
		});
	}

	private void requestPayResult() {
		Map<String, String> params = new HashMap<String, String>();
		if (payType == 0) {
			params.put("userid", userId);
			if (!TextUtils.isEmpty(orderId)) {
				params.put("orderid", orderId);
			}
			if (!TextUtils.isEmpty(mergeNo)) {
				params.put("merge_no", mergeNo);
			}
			enqueueResult(orderApi.getOrderResult(params));
		} else if (payType == 1) {
			params.put("userid", userId);
			params.put("id", orderId);
			enqueueResult(orderApi.getCreditResult(params));
		}
	}

	private void startPolling() {
		handler = new Handler();
		pollTask = new Runnable() {
			@Override
			public void run() {
				requestPayStatus();
				// Delays grow by 5 s each run (5 s, 10 s, ... 175 s); after the 36th run
				// pollElapsed reaches 180000 and no more runs are posted.
				pollElapsed += 1000 * 5;
				if (pollElapsed < 1000 * 60 * 3) {
					handler.postDelayed(this, pollElapsed);
				}
			}
		};
		// The first status check runs almost at once, after 20 ms.
		handler.postDelayed(pollTask, 20);
	}

	private void stopPolling() {
		if (handler != null && pollTask != null) {
			handler.removeCallbacks(pollTask);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending runs here stops ticks from calling the API after the screen is gone.
		stopPolling();
		super.onDestroy();
	}
}
