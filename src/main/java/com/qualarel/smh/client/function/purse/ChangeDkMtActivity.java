/*
 * Shows one of three purse ledgers, chosen by the "type" extra ("1", "2" or "3"), with a header
 * balance and a paged list of trade records. initView picks the title and header layout, and
 * initData creates that type's list and adapter and posts the first request. The list listener's
 * pull-to-refresh and load-more gestures call the same loader. Each loader sends that type's
 * cursor as "lastid", appends the returned page to that type's list, moves the cursor to the last
 * record's id and then calls finishRefresh. Paging depends on each type's loading flag being set
 * before every request and cleared only in finishRefresh.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purse.adapter.TradeDetailAdapter;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.function.purse.beans.PersonPurseRecordBean;
import com.qualarel.smh.client.function.purse.beans.TradeDetailBean;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 交易明细 */
public class ChangeDkMtActivity extends BaseActivity {

	private TextView rechargeView;    /** 充值/提现文本框*/
	private TextView balanceView;     /** 余额文本框*/
	private XListView listView;
	private String yuanBalance;
	private String mtBalance;
	private String title;
	/**
	 * Holds the "type" extra; every switch in the class keys on it, so only the list, cursor and
	 * flag of that one type are ever used.
	 */
	private String type;              /** 类型 */
	private MemberModel userInfo;     /** 登录用户信息 */
	private TradeDetailAdapter adapter; /** ListView数据适配器 */
	private LinearLayout emptyLayout;   /** 空界面提示 */
	private RelativeLayout topLayout;    /** 上面布局 */
	private View changeTopView;          /** 交易明细头部信息视图*/
	private boolean mtLoading = false;     // 马蹄交易明细请求返回前为true
	private boolean cardLoading = false;  // 嘀卡交易明细请求返回前为true
	private boolean balanceLoading = false;      // 零钱交易明细请求返回前为true
	private WalletApi purseService;//专门负责网络的请求和响应服务
	private String mtLastId = "0";     //	马蹄交易的起始id
	private String cardLastId = "0";   //	嘀卡交易的起始id
	private String balanceLastId = "0"; //零钱交易的起始id
	/**
	 * Created on the main thread, so the delayed first loads posted through it also run there.
	 */
	private Handler handler = new Handler();
	/**当前零钱的账户余额*/
	private String balanceValue = "";
	/**接口返回的needknow字段*/
	private String needKnow = "";
	/** 马蹄交易明细的集合数据*/
	private List<TradeDetailBean> mtList;
	/** 嘀卡交易明细的集合数据*/
	private List<TradeDetailBean> cardList;
	/** 零钱交易明细的集合数据*/
	private List<TradeDetailBean> balanceList;

	@Override
	public void initView() {
		setContentView(R.layout.purse_3he1);
		changeTopView = findViewById(R.id.change_top);
		balanceView = (TextView) findViewById(R.id.balance);
		rechargeView = (TextView) findViewById(R.id.recharge_money);  //充值
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		listView = (XListView)findViewById(R.id.dk_mati_balance_list);//显示交易明细列表
		emptyLayout = (LinearLayout) findViewById(R.id.ll_purse_no); //交易明细为空时的布局
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Only 零钱 and 嘀卡 show the top layout with the action button; 马蹄 hides it, which is why the
		// button's click handler has no case for "2".
		switch (type){
			//零钱
			case "1":
				title = "我的零钱";
				rechargeView.setText("我要提现");
				topLayout.setVisibility(View.VISIBLE);
				break;
			//马蹄
			case "2":
				title = "我的马蹄";
				topLayout.setVisibility(View.GONE);
				break;
			//嘀卡
			case "3":
				title = "我的嘀卡";
				rechargeView.setText("我要充值");
				topLayout.setVisibility(View.VISIBLE);
				break;
		}
		TitleBar.addTitle(this,title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so the withdraw button checks the login info as stored when the
		// user returns to this screen, not as it was at creation.
		userInfo = ClientApplication.getInstance().loadLoginInfo();
	}

	@Override
	public void initData() {
		//创建请求服务
		purseService = ServiceFactory.createService(WalletApi.class);
		userInfo = ClientApplication.getInstance().loadLoginInfo();
		switch (type){
			//零钱
			case "1":
				// Load-more stays off until a page comes back full (10 records), which turns it on
				// in the loader.
				listView.setPullLoadEnable(false);
				balanceList = new ArrayList<TradeDetailBean>();
				adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,balanceList,2);
				//延时请求
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//加载零钱数据
						balanceLoading = true;
						loadBalanceList(false,true);
					}
				}, 5);
				listView.setAdapter(adapter);
				break;
			//马蹄
			case "2":
				mtList = new ArrayList<TradeDetailBean>();
				adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,mtList,1);
				listView.setPullLoadEnable(false);
				//延时请求
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//加载马蹄数据
						mtLoading = true;
						loadMtList(false,true);
					}
				}, 5);
				listView.setAdapter(adapter);
				break;
			//嘀卡
			case "3":
				cardList = new ArrayList<TradeDetailBean>();
				adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,cardList,3);
				listView.setPullLoadEnable(false);
				//延时请求
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cardLoading = true;
						loadCardList(true);
					}
				}, 5);
				listView.setAdapter(adapter);
				break;
		}
	}


	@Override
	public void initListener() {
		//设置该监听器
		listView.setXListViewListener(new XListView.XListViewListener() {
			//下拉刷新数据
			@Override
			public void onRefresh() {
				switch (type){
					//零钱
					case "1":
						// If a request is still running, the list and cursor are kept and no new
						// request is sent; the running request stops the animations when it returns.
						if(!balanceLoading){
							//默认初始化id ,保证重新请求起始位置是0
							balanceLastId = "0";
							//清空零钱集合，每次重新刷新加载的数据都属于新的集合，保证不重复
							balanceList = new ArrayList<TradeDetailBean>();
							//重新创建零钱adapter
							adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,balanceList,2);
							// A fresh adapter is needed because the old one still holds the
							// previous list object, while the loader appends to the field, which
							// now points at the new list.
							listView.setAdapter(adapter);
							balanceLoading = true;
							loadBalanceList(false,false);
						}
						break;
					//马蹄
					case "2":
						//同上原理
						if(!mtLoading){
							mtLastId = "0";
							mtList = new ArrayList<TradeDetailBean>();
							adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,mtList,1);
							listView.setAdapter(adapter);
							mtLoading = true;
							loadMtList(false,false);
						}
						break;
					//嘀卡
					case "3":
						if( !cardLoading){
							cardLastId = "0";
							cardList = new ArrayList<TradeDetailBean>();
							adapter = new TradeDetailAdapter(ChangeDkMtActivity.this,cardList,3);
							listView.setAdapter(adapter);
							cardLoading = true;
							loadCardList(false);
						}
						break;
				}
			}

			// 上拉加载数据
			@Override
			public void onLoadMore() {
				// Load-more keeps the list and cursor, so the request asks only for records after
				// the last id already shown and the page is appended below them.
				switch (type){
					//零钱
					case "1":
						//避免重复加载
						if(!balanceLoading){
							balanceLoading = true;
							//保留之前的数据进行上拉加载请求
							loadBalanceList(false,false);
						}
						break;
					//马蹄
					case "2":
						if(!mtLoading){
							mtLoading = true;
							loadMtList(false,false);
						}
						break;
					//嘀卡
					case "3":
						if( !cardLoading){
							cardLoading = true;
							loadCardList(false);
						}
						break;
				}
			}
		});

		//嘀卡点击充值跳转界面，零钱点击我要提现
		rechargeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type != null){
					switch (type){
						//零钱
						case "1":
							/**判断是否设置支付密码*/
							if(userInfo.getIsSetWalletPsw()){
								/**判断是否绑定银行卡*/
								if(userInfo.getIsBindCard()){
									Intent intent =  new Intent();
									intent.setClass(ChangeDkMtActivity.this,WithdrawActivity.class);
									intent.putExtra("",needKnow);
									// balanceValue comes from the last successful 零钱 response and
									// keeps its initial value until one arrives.
									intent.putExtra("balance", balanceValue);
									startActivity(intent);
								}else{
									//提示
									new AccountRemindDialog(ChangeDkMtActivity.this,
											"你还未绑定银行卡，暂不能提现", "取消",
											"现在绑定", new AccountRemindDialog.RemindListener() {
										@Override
										public void onConfirm() {
											//确定绑定银行卡
											Intent intent = new Intent(ChangeDkMtActivity.this,VerificationPwdActivity.class);
											intent.putExtra("from",VerificationPwdActivity.FROM_BIND);
											startActivity(intent);
										}

										@Override
										public void onCancel() {
										}
									}).show();
								}
							}else{
								//提醒用户设置支付密码，点击确定跳转设置支付密码页面
								new AccountRemindDialog(ChangeDkMtActivity.this,
										"你未设置支付密码,请到我的钱包设置支付密码", "取消",
										"现在设置", new AccountRemindDialog.RemindListener() {
									@Override
									public void onConfirm() {
										//确定
										Intent intent = new Intent(ChangeDkMtActivity.this,SetPayPasswordActivity.class);
										intent.putExtra("from",SetPayPasswordActivity.FROM_SET_PAY);
										startActivity(intent);
									}

									@Override
									public void onCancel() {
									}
								}).show();
							}
							break;
						//嘀卡
						case "3":
							// Recharging needs a logged-in user; otherwise the login page opens
							// instead.
							if(LoginUtils.isLoggedIn()){
								Intent intent3 = new Intent(ChangeDkMtActivity.this,RechargeActivity.class);
								intent3.putExtra("RechargeActivity","");
								startActivity(intent3);
							}else {
								LoginUtils.openLoginPage(ChangeDkMtActivity.this);
							}
							break;
					}
				}
			}
		});

	}

	/**
	 * 供调用页面传入值，以intent的方式进行打开
	 * @param context
	 * @param type 类型
	 */
	public static void start(Context context , String type) {
		// The type string goes through unchanged, so callers must pass "1", "2" or "3" to get a
		// titled, loaded screen.
		Intent intent = new Intent();
		intent.putExtra("type",type);
		intent.setClass(context,ChangeDkMtActivity.class);
		context.startActivity(intent);
	}

	/**
	 *
	 * 加载马蹄数据
	 * @param isFirst 是否是第一次加载
	 */
	public void loadMtList(boolean isRefresh, boolean isFirst) {
		// Sends the member id, type "1", appid "1" and the cursor. For example, the first page
		// sends lastid "0"; if 10 records come back and the last has id "57", mtLastId becomes
		// "57", load-more is enabled, and the next load-more sends "57". A page of 7 turns
		// load-more off.
		Map<String, String> params = new HashMap<String, String>();
		MemberModel userInfo = ClientApplication.getInstance()
				.loadLoginInfo();
		// 会员ID
		params.put("id", userInfo.getUserId());
		params.put("type", "1");
		/** 应用ID */
		params.put("appid", "1");
		//最后一条的id,第一页默认是0，上拉加载依次改变
		params.put("lastid", mtLastId);
		purseService.getMtRecords(params).enqueue(new DialogCallback<ResultBean>(ChangeDkMtActivity.this,true) {
			@Override
			public void onSuccess(ResultBean response) {
				JSONObject json = null;
				try {
					// The record bean is parsed from the "data" object of the response.
					json = new JsonHelper(new JSONObject(response.getJsonStr())).getJsonObject("data");
					PersonPurseRecordBean bean = PersonPurseRecordBean.parse(json);
					//显示金额
					showMtBalance(bean);
					//交易记录
					List<TradeDetailBean> list = bean.getLog();
					// The cursor moves only when the page has records, so an empty page leaves it
					// where it was.
					if (list != null && list.size() > 0)
						//记录最后一条数据的id
						mtLastId = list.get(list.size() - 1).getId();
					mtList.addAll(list);
					//数据满一页开启上拉加载功能
					if(list.size() == 10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called after both a parsed page and a JSON error, so the loading flag is cleared
				// and the animations stop either way.
				finishRefresh();
			}

			@Override
			public void onFail(ResultBean response) {
				ToastUtil.showMessage(changeTopView,response.getInfo(),-1);
				finishRefresh();
			}
		});
	}

	/**
	 * 加载嘀卡明细
	 */
	public void loadCardList(boolean isRefresh) {
		// Unlike the other two loaders, this request has no "type" parameter, and the header is
		// filled from the bean's recharge amount.
		Map<String, String> params = new HashMap<String, String>();
		/* 会员ID */
		params.put("id",ClientApplication.getInstance().loadLoginInfo().getUserId());
		/** 应用ID */
		params.put("appid", "1");
		//最后一条的id,第一页默认是0，上拉加载依次改变
		params.put("lastid", cardLastId);
		purseService.recharge(params).enqueue(new DialogCallback<ResultBean>(ChangeDkMtActivity.this,true) {
			@Override
			public void onSuccess(ResultBean response) {
				JSONObject json = null;
				try {
					json = new JsonHelper(new JSONObject(response.getJsonStr())).getJsonObject("data");
					PersonPurseRecordBean bean = PersonPurseRecordBean.parse(json);
					//显示金额
					showYuanBalance(bean);
					//交易记录
					List<TradeDetailBean> list = bean.getLog();
					// Same cursor rule as the 马蹄 loader: it advances to the last record's id only
					// on a non-empty page.
					if (list != null && list.size() > 0)
						//记录最后一条数据的id
						cardLastId = list.get(list.size() - 1).getId();
					cardList.addAll(list);
					//数据满一页开启上拉加载功能
					if(list.size() == 10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on success and on a JSON error alike, so cardLoading cannot stay set after
				// a response.
				finishRefresh();
			}

			@Override
			public void onFail(ResultBean response) {
				ToastUtil.showMessage(changeTopView,response.getInfo(),-1);
				finishRefresh();
			}
		});
	}

	/**
	 * 加载零钱交易明细
	 */
	public void loadBalanceList(boolean isRefresh, boolean isFirst) {
		Map<String, String> params = new HashMap<String, String>();
		MemberModel userInfo = ClientApplication.getInstance()
				.loadLoginInfo();
		// 会员ID
		params.put("id", userInfo.getUserId());
		params.put("type", "1");
		/** 应用ID */
		params.put("appid", "1");
		//最后一条的id,第一页默认是0，上拉加载依次改变
		params.put("lastid", balanceLastId);
		purseService.getWallet(params).enqueue(new DialogCallback<ResultBean>(ChangeDkMtActivity.this,true) {
			@Override
			public void onSuccess(ResultBean response) {
				JSONObject json = null;
				try {
					// The "data" object is read twice, once for the balance and needknow strings
					// the withdraw button passes on, and once to build the record bean.
					JsonHelper jsonHelper = new JsonHelper(new JSONObject(response.getJsonStr()));
					//取出data里面的json
					JSONObject jsonValue = jsonHelper.getJsonObject("data");
					//解析
					JsonHelper jsonValueHelper = new JsonHelper(jsonValue);
					//解析零钱和needknow
					balanceValue = jsonValueHelper.getString("balance");
					needKnow = jsonValueHelper.getString("needknow");

					//账单信息
					json = jsonHelper.getJsonObject("data");
					PersonPurseRecordBean bean = PersonPurseRecordBean.parse(json);
					//显示金额
					showBalanceAmount(bean);
					//交易记录
					List<TradeDetailBean> list = bean.getLog();
					// Cursor rule as in the other loaders; balanceLastId is reset to "0" only by
					// pull-to-refresh.
					if (list != null && list.size() > 0)
						//记录最后一条数据的id
						balanceLastId = list.get(list.size() - 1).getId();
					balanceList.addAll(list);
					//数据满一页开启上拉加载功能
					if(list.size() == 10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Clears balanceLoading and stops the animations after success or a JSON error.
				finishRefresh();
			}

			@Override
			public void onFail(ResultBean response) {
				// The server message is shown, and finishRefresh still runs so the list can be
				// pulled again.
				ToastUtil.showMessage(changeTopView,response.getInfo(),-1);
				finishRefresh();
			}
		});
	}


	/**
	 * 加载完数据后显示马蹄
	 * @param bean
	 */
	public void showMtBalance(PersonPurseRecordBean bean) {
		// The 马蹄 amount is shown with an "MT" suffix.
		mtBalance = bean.getMt();
		balanceView.setText(mtBalance+"MT");
	}


	/**
	 * 加载完数据后显示金额
	 * @param bean
	 */
	public void showYuanBalance(PersonPurseRecordBean bean) {
		yuanBalance = bean.getRecharge();
		// Card and 零钱 amounts are shown as "¥" plus the value plus "元".
		balanceView.setText("¥" + bean.getRecharge() + "元");
	}

	/**
	 * 加载完零钱
	 * @param bean
	 */
	public void showBalanceAmount(PersonPurseRecordBean bean) {
		balanceView.setText("¥"+bean.getBalance()+"元");
	}

	/**
	 * 结束刷新布局
	 */
	private void finishRefresh() {

		// Redraws the list, shows the empty layout when the current type's list has no records,
		// clears that type's loading flag and stops both animations. Both are stopped because the
		// same method ends refresh and load-more.
		if (adapter != null) {
			// 更新列表数据
			adapter.notifyDataSetChanged();
		}
		switch (type){
			//零钱
			case "1":
				// Checked after the page is appended, so the empty view appears only when no page
				// so far has returned records.
				if (balanceList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				//恢复
				balanceLoading = false;
				break;
			//马蹄
			case "2":
				if (mtList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				mtLoading = false;
				break;
			//嘀卡
			case "3":
				if (cardList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				cardLoading = false;
				break;
		}
		//上拉加载取消动画
		listView.stopLoadMore();
		//下拉刷新取消动画
		listView.stopRefresh();
	}

}
