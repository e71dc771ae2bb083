/*
 * Login screen offering password login and third-party authorization login. The password path runs
 * login() for input checks, then requestLogin() posts the mobile number and encoded password. The
 * social path runs from a click handler that checks the installed client and the network and sets
 * loginType. openThirdAuth() then shows a dialog and authorizes, authListener records socialId,
 * and requestSocialLogin() sends it. loginType, socialId, authCanceled and loadingDialog carry one
 * attempt's state between these steps. The static returnToHome and finishAfterLogin flags decide
 * where back and a successful login navigate, and each path that acts on them resets them.
 */
package com.qualarel.smh.client.function.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.ToastUtil;
import com.ihengtu.xmpp.core.helper.XmppNetworkHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:登陆页面
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Tag for every LogUtil line in this activity.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();
	private RelativeLayout closeLayout;
	private EditText mobileEdit; // 手机号码输入框
	private EditText pwdEdit; // 密码输入框
	private TextView pwdLoginButton; // 密码登录按钮
	private TextView verifyLoginButton; // 验证码登录按钮
	private TextView forgetPwdButton; // 忘记密码
	private LinearLayout weChatLayout; // 微信
	private LinearLayout qqLayout; // QQ
	private LoadingDialog loadingDialog;
	private LoginApi apiService;
	/**
	 * Set by the Wechat or QQ click handler before openThirdAuth, then sent as "type" and saved as
	 * the open type after a social login.
	 */
	private String loginType = "";
	/**
	 * Filled in onComplete from the authorized platform and sent as "openid" by
	 * requestSocialLogin.
	 */
	private String socialId = "";
	/**
	 * Reset to false at the start of each authorization; onError and onCancel set it true so a
	 * later onComplete for that attempt does nothing.
	 */
	private boolean authCanceled = false;
	//手机号码正则表达式
	public static String mobileRegex = "^1([0-9]{10})$";
	//是否要跳转到首页
	public static boolean returnToHome = false;
	//返回时是否切换到首页并关闭当前页
	public static boolean finishAfterLogin = false;

	//三方网页回调监听
	PlatformActionListener authListener = new PlatformActionListener() {
		// 失败
		@Override
		public void onError(final Platform arg0, int arg1, Throwable arg2) {
			// UI work goes through runOnUiThread so it runs on the main thread whatever thread the
			// SDK calls back on.
			LogUtil.i(TAG, "loginSec onError");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					authCanceled = true;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// A toast appears only when LoginUtils maps the platform name to a title;
					// otherwise the failure is silent.
					if (LoginUtils.getPlatformTitle(String.valueOf(arg0.getName())) != null) {
						ToastUtil.show(closeLayout, LoginUtils.getPlatformTitle(String.valueOf(arg0.getName())) + getString(R.string.get_auth_failed), -1);
					}
				}
			});
		}

		// 成功
		@Override
		public void onComplete(final Platform arg0, int arg1, HashMap<String, Object> arg2) {
			LogUtil.i(TAG, "loginSec onComplete");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!authCanceled) {
						LogUtil.i(TAG, "socialId=" + socialId);
						LogUtil.i(TAG, "name=" + arg0.getName());
						LogUtil.i(TAG, "unionid=" + arg0.getDb().get("unionid"));
						// For the platform named "Wechat" the id is the stored "unionid" value;
						// every other platform uses the user id from its database.
						if("Wechat".equals(arg0.getName())) {
							socialId = arg0.getDb().get("unionid");
						} else {
							socialId = arg0.getDb().getUserId();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// The auth dialog is closed first because the request below shows its own
						// DialogCallback progress.
						requestSocialLogin();
					}
				}
			});
		}

		// 取消
		@Override
		public void onCancel(final Platform arg0, int arg1) {
			LogUtil.i(TAG, "loginSec cancel");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Marks the attempt finished so no stray onComplete starts a server login.
					authCanceled = true;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					if (LoginUtils.getPlatformTitle(String.valueOf(arg0.getName())) != null) {
						ToastUtil.show(closeLayout, getString(R.string.share_cancel) + LoginUtils.getPlatformTitle(String.valueOf(arg0.getName())) + getString(R.string.get_auth_cancel), -1);
					}
				}
			});
		}
	};
	
	@Override
	public void initView() {
		// The layout must be set before the findViewById lookups, and initListener relies on these
		// fields being non-null.
		setContentView(R.layout.activity_login);
		closeLayout = (RelativeLayout) findViewById(R.id.loginClose);
		mobileEdit = (EditText) findViewById(R.id.mobileEditText);
		pwdEdit = (EditText) findViewById(R.id.pwdEditText);
		pwdLoginButton = (TextView) findViewById(R.id.pwdLogin);
		verifyLoginButton = (TextView) findViewById(R.id.verifyLogin);
		forgetPwdButton = (TextView) findViewById(R.id.forgetPwd);
		weChatLayout = (LinearLayout) findViewById(R.id.weChatLogin);
		qqLayout = (LinearLayout) findViewById(R.id.QQLogin);
	}

	@Override
	public void initData() {
		// Both request methods use this service, so it must exist before any login button is
		// pressed.
		apiService = ServiceFactory.createService(LoginApi.class);
	}

	@Override
	public void initListener() {
		//关闭
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through the overridden onBackPressed so the static navigation flags apply
				// to the close button too.
				LoginActivity.this.onBackPressed();
			}
		});
		//验证码登录
		verifyLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, VerifyLoginActivity.class);
				startActivity(intent);
				// Finishing here means back from the verification screen does not return to this
				// one.
				LoginActivity.this.finish();
			}
		});
		forgetPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwdFirstActivity.class);
				startActivity(intent);
			}
		});
		pwdLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		weChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "微信登录监听");
				// The installed client is checked first, then connectivity; loginType is set and
				// authorization starts only when both pass, and each failure shows its own toast.
				if (ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME).isClientValid()) {
					if (XmppNetworkHelper.isConnectingToInternet(LoginActivity.this)) {
						loginType = "wechat";
						openThirdAuth(Wechat.NAME);
					} else {
						ToastUtil.show(closeLayout, getString(R.string.network_error), -1);
					}
				} else {
					ToastUtil.show(closeLayout, getString(R.string.pwdlogin_no_wechat_tip), -1);
				}
			}
		});
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ShareSDK.getPlatform(LoginActivity.this, QQ.NAME).isClientValid()) {
					if (XmppNetworkHelper.isConnectingToInternet(LoginActivity.this)) {
						loginType = "qq";
						openThirdAuth(QQ.NAME);
					} else {
						ToastUtil.show(closeLayout, getString(R.string.network_error), -1);
					}
				} else {
					ToastUtil.show(closeLayout, getString(R.string.pwdlogin_no_qq_tip), -1);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// returnToHome is checked before finishAfterLogin, so when both are set only returnToHome
		// is acted on and cleared.
		if(returnToHome) {
			//回到首页
			Intent intent = new Intent(LoginActivity.this, TabHomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing home instance and removes the
			// activities above it in the task, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			returnToHome = false;
		} else if(finishAfterLogin) {
			//切换到首页，露出底部导航栏
			startActivity(new Intent(LoginActivity.this, TabHomeActivity.class));
			finishAfterLogin = false;
			this.finish();
		} else {
			// With neither flag set, back behaves normally.
			super.onBackPressed();
		}
	}
	
	private void openThirdAuth(String platName) {
		LogUtil.i(TAG, "openThirdAuth is run");
		// A new dialog is created for each attempt; every listener callback dismisses it and nulls
		// the field.
		loadingDialog = new LoadingDialog(this, getString(R.string.get_auth_ing));
		if(loadingDialog != null) {
			loadingDialog.show();
		}
		// Must be reset before authorize(), or a cancel from an earlier attempt would block this
		// attempt's onComplete.
		authCanceled = false;
		Platform plat = ShareSDK.getPlatform(this, platName);
		plat.setPlatformActionListener(authListener);
		if (platName.equals(SinaWeibo.NAME)) {
			plat.SSOSetting(false);
		}
		// Returns without a result; the outcome arrives later in authListener.
		plat.authorize();
	}
	
	private void login() {
		// Checks run in order: empty mobile, empty password, mobileRegex, then a length of at
		// least 6. The first failure shows its toast and stops. Values are trimmed, so
		// "23800000000" fails the regex, and "12345678901" with password "abc12" (5 chars) gets
		// the password error.
		String mobileStr = mobileEdit.getText().toString().trim();
		final String password = pwdEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(mobileStr)) {
			if (!TextUtils.isEmpty(password)) {
				if (mobileStr.matches(mobileRegex)) {
					if(password.length() >= 6) {
						requestLogin(mobileStr, password);
					}else {
						ToastUtil.show(closeLayout, getString(R.string.pwdlogin_pwd_error), -1);
					}
				} else {
					ToastUtil.show(closeLayout, getString(R.string.pwdlogin_moble_error_tip), -1);
				}
			} else {
				ToastUtil.show(closeLayout, getString(R.string.pwdlogin_pwd_null_tip), -1);
			}
		} else {
			ToastUtil.show(closeLayout, getString(R.string.pwdlogin_moble_null_tip), -1);
		}
	}

	/**
	 * 密码登录接口调用
	 *
	 * @param moble
	 * @param password
	 */
	private void requestLogin(final String moble, final String password) {
		HashMap<String, String> map = new HashMap<>();
		map.put("mobile", moble);
		// Only the PasswordEncoder output goes into the request map.
		map.put("password", PasswordEncoder.encode(password));
		apiService.login(map).enqueue(new DialogCallback<ResultBean>(this,true,"",pwdLoginButton) {
			@Override
			public void onSuccess(ResultBean resultBean) {
				try {
					JsonHelper jsonHelper = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
					JSONObject dataJson = jsonHelper.getJSONObject("data");
					//0未注册
					if("0".equals(new JsonHelper(dataJson).getString("isreg"))) {
						LogUtil.i(TAG, "未注册");
						ToastUtil.show(closeLayout, getString(R.string.pwdlogin_on_reg_tip), -1);
					} else {
						LogUtil.i(TAG, "登录成功");
						// After a password login the saved open id and type are cleared, so the
						// session is not tied to an earlier social login.
						LoginUtils.saveLoginInfo(LoginActivity.this, dataJson);
						ClientApplication.getInstance().saveLoginPwd(password);
						ClientApplication.getInstance().saveOpenId("");
						ClientApplication.getInstance().saveOpenType("");
						// If either flag is set, home is brought forward and both flags are
						// cleared; in every case this activity then finishes.
						if(returnToHome || finishAfterLogin) {
							//切换到首页，露出底部导航栏
							Intent intent = new Intent(LoginActivity.this, TabHomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							returnToHome = false;
							finishAfterLogin = false;
						}
						LoginActivity.this.finish();
					}
				}catch(JSONException e) {
					e.printStackTrace();
					// A body that cannot be parsed falls back to the server's info text.
					ToastUtil.show(closeLayout,resultBean.getInfo(),-1);
				}
			}

			@Override
			public void onFail(ResultBean resultBean){
				ToastUtil.show(closeLayout,resultBean.getInfo(),-1);
			}
		});
	}

	/**
	 * 第三方登录接口
	 * 登录成功后本地缓存openId和openType即loginType
	 */
	private void requestSocialLogin() {
		HashMap<String, String> map = new HashMap<>();
		// Both values come from the most recent authorization and click.
		map.put("openid", socialId);
		map.put("type", loginType);
		apiService.openLogin(map).enqueue(new DialogCallback<ResultBean>(this,true) {
			@Override
			public void onSuccess(ResultBean resultBean) {
				try {
					JsonHelper jsonHelper = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
					JSONObject dataJson = jsonHelper.getJSONObject("data");
					// The server's info text is shown in both branches below.
					ToastUtil.show(closeLayout, resultBean.getInfo(), -1);
					// 返回数据为空时进入ForgetPwdFirstActivity，否则老用户直接登录成功且本地缓存openId和openType即loginType
					if(dataJson == null || dataJson.length() == 0) {
						Intent intent = new Intent(LoginActivity.this, ForgetPwdFirstActivity.class);
						intent.putExtra("from", 55);
						intent.putExtra("openid", socialId);
						intent.putExtra("openType", loginType);
						startActivity(intent);
					} else {
						LoginUtils.saveLoginInfo(LoginActivity.this, dataJson);
						// A social session clears the saved password and stores the open id and
						// type for later use.
						ClientApplication.getInstance().saveLoginPwd("");
						ClientApplication.getInstance().saveOpenId(socialId);
						ClientApplication.getInstance().saveOpenType(loginType);
						if(returnToHome || finishAfterLogin) {
							//切换到首页，露出底部导航栏
							Intent intent = new Intent(LoginActivity.this, TabHomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							returnToHome = false;
							finishAfterLogin = false;
						}
						LoginActivity.this.finish();
					}
				}catch(JSONException e) {
					e.printStackTrace();
					// A parse failure shows a fixed message here, unlike requestLogin, which shows
					// the server info.
					ToastUtil.show(closeLayout,"登录失败",-1);
				}

			}

			@Override
			public void onFail(ResultBean resultBean) {
				ToastUtil.show(closeLayout,resultBean.getInfo(),-1);
			}
		});
	}
}
