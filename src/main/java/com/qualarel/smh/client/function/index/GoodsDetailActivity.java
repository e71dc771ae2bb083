/*
 * Shows one product across two pages of a DragLayout, each filled by a fragment, and offers buying
 * it, adding it to the purchase list, or applying to become the supplier's agent. initData reads
 * goodsId, type and flag from the intent and the user id from the login state, then calls
 * loadGoodsDetail. Its success callback fills both fragments, keeps the spec and price fields that
 * the buttons forward to SpecSelectActivity, and picks which buttons show from the store and check
 * statuses. A successful agent application reloads the detail so that the buttons follow the new
 * status.
 */
package com.qualarel.smh.client.function.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.index.bean.GoodsDetailBean;
import com.qualarel.smh.client.function.index.common.SpecSelectActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.function.purchase.goods.Temp;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.DragLayout;
import com.qualarel.smh.client.views.PullToRefreshLayout;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements DragLayout.NextPageListener {

	private static final String TAG = GoodsDetailActivity.class.getSimpleName();

	/**
	 * Set in initData, so this and titleBar refer to the most recently created screen until it is
	 * destroyed.
	 */
	public static GoodsDetailActivity instance;

	/**
	 * Static so that showToast can reach it; the detail request's DialogCallback is also anchored
	 * on it.
	 */
	private static View titleBar;

	public static String lastGoodsName = "";
	public static String lastFlag = "1";

	/**
	 * initData overwrites goodsId, type and flag whenever an intent exists, so a missing extra
	 * leaves them null rather than these defaults.
	 */
	private String goodsId = "";
	private String userId = "0";
	private String type = "1";
	private String flag = "1";

	/**
	 * Copied from the latest successful detail load and forwarded by both buttons; they stay empty
	 * until a load succeeds.
	 */
	private String logoImg = "";
	private String storeNums = "";
	private String price = "";
	private String minPrice = "";
	private String maxPrice = "";
	private String goodName = "";

	private DragLayout dragLayout;
	private GoodsInfoFragment specFragment;
	private GoodsDetailFragment secondFragment;
	private PullToRefreshLayout firstRefreshLayout;
	private PullToRefreshLayout secondRefreshLayout;

	private GoldApi goodsApi;

	/**
	 * Null until the first successful load; the apply button checks this because the supplier id
	 * comes from it.
	 */
	private GoodsDetailBean goodsInfo;

	/**
	 * Start as empty lists so the size checks in the button handlers work before any load has
	 * succeeded.
	 */
	private List<Temp> specTemps;
	private List<OrderInfo> specArrs;

	private LinearLayout addJinHuoLayout;// 添加进货单
	private LinearLayout buyLayout;// 立即购买
	private TextView applyAgentButton;// 申请代理商

	@Override
	public void initView() {
		setContentView(R.layout.activity_goods_detail);
		TitleBar.addTitle(this, "商品详情");
		titleBar = findViewById(R.id.topTitleBar);
		dragLayout = (DragLayout) findViewById(R.id.dragLayout);
		firstRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_first_ll);
		secondRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_second_ll);
		addJinHuoLayout = (LinearLayout) findViewById(R.id.addJinHuo);
		buyLayout = (LinearLayout) findViewById(R.id.bug);

		applyAgentButton = (TextView) findViewById(R.id.sQinTxt);
	}

	@Override
	public void initData() {
		// Publishes this screen for the static helpers; onDestroy only undoes it if no newer
		// screen has replaced it.
		instance = this;
		specArrs = new ArrayList<>();
		specTemps = new ArrayList<>();
		goodsApi = ServiceFactory.createService(GoldApi.class);
		specFragment = new GoodsInfoFragment();
		secondFragment = new GoodsDetailFragment();
		// The fragments are added before the request is sent, and the load callbacks fill them
		// through bindGoodsInfo.
		getSupportFragmentManager().beginTransaction().add(R.id.first, specFragment).add(R.id.second, secondFragment).commit();

		Intent intent = getIntent();
		if (intent != null) {
			goodsId = intent.getStringExtra("goodsId");
			type = intent.getStringExtra("type");
			flag = intent.getStringExtra("flag");
		}

		// userId is read here and reread after a successful application before reloading.
		if (LoginUtils.isLoggedIn()) {
			userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
		} else {
			userId = "0";
		}
		loadGoodsDetail(goodsId, userId, type, flag);
	}

	@Override
	public void initListener() {
		dragLayout.setNextPageListener(this);
		firstRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				// refreshFinish runs right after the request is queued, so the pull indicator
				// stops before the reply arrives.
				loadGoodsDetail(goodsId, userId, type, flag);
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

				// Pulling up at the end of the first page moves to the second page.
				dragLayout.switchToSecondPage();
				pullToRefreshLayout.loadMoreFinish(0);
			}
		});

		secondRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				// Pulling down on the second page returns to the first page.
				dragLayout.switchToFirstPage();
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});

		buyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Goods with spec templates send the template and option lists. Otherwise
				// isDefault, stock and price are sent so the next screen only asks for a quantity.
				if (specTemps.size() > 0) {
					Intent intent = new Intent();
					// putExtra needs a Serializable, hence the cast; the list's elements must also
					// serialize, or putting the intent into a parcel fails.
					intent.putExtra("temps", (Serializable) specTemps);
					intent.putExtra("arrs", (Serializable) specArrs);
					intent.putExtra("min_price", minPrice);
					intent.putExtra("max_price", maxPrice);
					intent.putExtra("goodName", goodName);
					intent.putExtra("logoImg", logoImg);
					// false marks an immediate purchase; the purchase-list handler below sends the
					// same extras with true.
					intent.putExtra("isAddJinHuoDan", false);
					intent.putExtra("goodsId", goodsId);
					intent.setClass(GoodsDetailActivity.this, SpecSelectActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pop_activity_anim_in, 0);
				} else {
					// 不带规格的商品，直接跳转到规格选择页面选择数量
					Intent intent = new Intent();
					intent.putExtra("min_price", minPrice);
					intent.putExtra("max_price", maxPrice);
					intent.putExtra("goodName", goodName);
					intent.putExtra("logoImg", logoImg);
					intent.putExtra("isAddJinHuoDan", false);
					intent.putExtra("goodsId", goodsId);
					intent.putExtra("isDefault", true);
					intent.putExtra("storeNums", storeNums);
					intent.putExtra("price", price);
					intent.setClass(GoodsDetailActivity.this, SpecSelectActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pop_activity_anim_in, 0);
				}

			}
		});

		addJinHuoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (specTemps.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("temps", (Serializable) specTemps);
					intent.putExtra("arrs", (Serializable) specArrs);
					intent.putExtra("min_price", minPrice);
					intent.putExtra("max_price", maxPrice);
					intent.putExtra("goodName", goodName);
					intent.putExtra("logoImg", logoImg);
					// Only this flag differs from the buy button's intent.
					intent.putExtra("isAddJinHuoDan", true);
					intent.putExtra("goodsId", goodsId);
					intent.setClass(GoodsDetailActivity.this, SpecSelectActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pop_activity_anim_in, 0);
				} else {
					// 不带规格的商品，直接跳转到规格选择页面选择数量
					Intent intent = new Intent();
					intent.putExtra("min_price", minPrice);
					intent.putExtra("max_price", maxPrice);
					intent.putExtra("goodName", goodName);
					intent.putExtra("logoImg", logoImg);
					intent.putExtra("isAddJinHuoDan", true);
					intent.putExtra("goodsId", goodsId);
					intent.putExtra("isDefault", true);
					intent.putExtra("storeNums", storeNums);
					intent.putExtra("price", price);
					intent.setClass(GoodsDetailActivity.this, SpecSelectActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pop_activity_anim_in, 0);
				}
			}
		});

		// Guests are sent to the login page. A logged-in user applies only after goodsInfo has
		// loaded; before then the tap does nothing.
		applyAgentButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				if (!LoginUtils.isLoggedIn()) {
					LoginUtils.openLoginPage(GoodsDetailActivity.this);
					return;
				}
				if (goodsInfo != null) {
					applyForAgent(goodsInfo.getSupplierId());
				}
			}
		});
	}

	/**
	 * The reply drives all button visibility, so every state change on this screen goes through
	 * here.
	 */
	private void loadGoodsDetail(String id, String userId, String type, String flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userid", userId); // 登录用户id，如果没有登录，传0即可
		params.put("type", type);
		params.put("flag", flag);

		goodsApi.getProductDetail(params).enqueue(new DialogCallback<ResultBean>(GoodsDetailActivity.this,
				true, null, titleBar) {
			@Override
			public void onSuccess(ResultBean result) {
				goodsInfo = GoodsDetailBean.parseDetail(result.getJsonStr());
				specFragment.bindGoodsInfo(goodsInfo);
				secondFragment.bindGoodsInfo(goodsInfo);
				specTemps = goodsInfo.getTemps();
				specArrs = goodsInfo.getArrs();
				storeNums = goodsInfo.getStoreNums();
				// An empty price becomes "0" so the no-spec purchase path always forwards a value.
				price = (TextUtils.isEmpty(goodsInfo.getPrice())) ? "0" : goodsInfo.getPrice();
				minPrice = goodsInfo.getMinPrice();
				maxPrice = goodsInfo.getMaxPrice();
				goodName = goodsInfo.getName();
				logoImg = goodsInfo.getLogo();

				String storeStatus = goodsInfo.getStoreStatus();
				String checkStatus = goodsInfo.getCheckStatus();

				// storeStatus "1" with checkStatus "1" shows the buy and add buttons. storeStatus
				// "1" with any other check status shows a disabled "submitted" button. Any other
				// storeStatus shows an enabled apply button.
				if ("1".equals(storeStatus)) {
					if ("1".equals(checkStatus)) {// 已通过代理申请审核
						addJinHuoLayout.setVisibility(View.VISIBLE);
						buyLayout.setVisibility(View.VISIBLE);
						applyAgentButton.setVisibility(View.GONE);
					} else {// 未通过代理申请审核
						applyAgentButton.setEnabled(false);
						applyAgentButton.setText("已提交代理商申请");
						applyAgentButton
								.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid_no_radio);
						applyAgentButton.setVisibility(View.VISIBLE);
						addJinHuoLayout.setVisibility(View.GONE);
						buyLayout.setVisibility(View.GONE);
					}
				} else {// 没有申请过代理商申请
					// Enabled state, text and background are set in each branch because reloads
					// reuse the same button; after applying, for example, the enabled apply button
					// turns into the disabled submitted one.
					applyAgentButton.setEnabled(true);
					applyAgentButton.setText("申请代理商");
					applyAgentButton
							.setBackgroundResource(R.drawable.selector_common_btn_bg_fdb62d_solid_no_radio);
					applyAgentButton.setVisibility(View.VISIBLE);
					addJinHuoLayout.setVisibility(View.GONE);
					buyLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFail(ResultBean result) {
				// Calls the static showToast, so the message appears on whichever screen currently
				// owns titleBar.
				showToast(result.getInfo());
				// Passes null so both fragments drop any previously bound product.
				specFragment.bindGoodsInfo(null);
				secondFragment.bindGoodsInfo(null);

				addJinHuoLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.GONE);
				applyAgentButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onNextPage() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against an older screen clearing a newer one's statics: if screen A opens screen
		// B and A is destroyed later, instance is B and the statics stay.
		if (instance == this) {
			instance = null;
			titleBar = null;
		}
	}

	private void applyForAgent(String supplierId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Read fresh from the login info, since the click handler has already ensured the user is
		// logged in.
		params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
		params.put("supplier_id", supplierId);
		params.put("add", "1");

		goodsApi.addDistributor(params).enqueue(
				new DialogCallback<ResultBean>(GoodsDetailActivity.this, true) {
					@Override
					public void onSuccess(ResultBean result) {
						// Reread because userId may still be "0" if the user logged in from this
						// screen after it loaded.
						userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
						loadGoodsDetail(goodsId, userId, type, flag);
					}

					@Override
					public void onFail(ResultBean result) {
						showToast(result.getInfo());
					}
				});
	}

	/**
	 * Builds the intent whose goodsId, type and flag extras initData reads back.
	 */
	public static void start(Context context, String goodsId, String type, String flag) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	public static void showToast(String msg) {
		// Shows on the title bar of the last screen that ran initView, while it is alive.
		if (titleBar != null) {
			ToastUtil.show(titleBar, msg, -1);
		}
	}

}
