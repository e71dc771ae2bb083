/*
 * Second step of a phone-number change or binding: it shows the new number passed in through the
 * Intent, runs the code-resend countdown, fills the code field from incoming SMS, and then
 * submits. On a submit click the typed code is first checked with checkVerifyCode, and only if
 * that succeeds does submitNewPhone change the mobile and log the user out everywhere. A non-empty
 * "openid" extra switches the title text and sends type "2" instead of "1" on both SMS and voice
 * requests. The shared preference "time" holds the moment of the last send and drives the
 * countdown length.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.function.login.SMSBroadcastReceiver;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.function.login.VerifyNotReceive;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingChagePhoneTwo extends BaseActivity {
	/**
	 * Fragment in the layout that shows the resend countdown; its resend callback is wired in
	 * initListener.
	 */
	private VerificationCountdownFragment countdownFragment;
	private EditText codeEdit;
	private TextView phoneText, submitText, noReceiveText;// 收不到验证码
	private RelativeLayout notReceiveLayout;// 收不到验证码布局
	/**
	 * verificationCode starts as the Intent's int "code" extra as text, so a missing extra gives
	 * "-1"; a later resend replaces it with the server's "data" value.
	 */
	private String phone, verificationCode;
	private AccountApi api;
	/**
	 * Preference file whose "time" key records when a code was last sent, for the countdown.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private SMSBroadcastReceiver smsReceiver;
	private long remainingSeconds;
	private String openid;
	private String type;
	
	/* 验证码是否可用 */
	private int usableMode = 0;// 可用
	private int expiredMode = 1;// 过期
	private int justSentMode = 2;// 刚发送
	
	@Override
	public void initView() {
		setContentView(R.layout.personal_setting_bindingphone_next);
		phoneText = (TextView) findViewById(R.id.tvPhone);
		codeEdit = (EditText) findViewById(R.id.etCode);
		submitText = (TextView) findViewById(R.id.tvOver);
		notReceiveLayout = (RelativeLayout) findViewById(R.id.not_receive);
		noReceiveText = (TextView) findViewById(R.id.noReceive);
		countdownFragment = (VerificationCountdownFragment) getSupportFragmentManager().findFragmentById(R.id.verificationFragment);
		// 增加一次修改手机时间 记录
		prefs = getSharedPreferences("yanzhengma", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Read as an int with default -1 and turned into a string by concatenation.
		verificationCode = "" + getIntent().getIntExtra("code", -1);
		phone = getIntent().getStringExtra("phone");
		openid = getIntent().getStringExtra("openid");
		type = getIntent().getStringExtra("type");
		// A non-empty openid selects the binding title; otherwise the change-binding title is
		// used.
		if(null !=openid && !"".equals(openid)){
			// 设置标题栏
			TitleBar.addTitle(this, getResources().getString(R.string.didi_setting_cen_logout_bangdin), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else {
			// 设置标题栏
			TitleBar.addTitle(this, getResources().getString(R.string.didi_setting_cen_logout_update_bangdin), new
					View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
		
	}
	

	@Override
	public void initData() {
		api = ServiceFactory.createService(AccountApi.class);
		// Only numbers longer than 10 characters are grouped, e.g. "12345678901" shows as "+86
		// 123-4567-8901"; shorter ones leave the view's text unchanged.
		if (phone.length() > 10) {
			phoneText.setText("+86 " + phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7));
		}
		noReceiveText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线	
	}
	
	
	/**
	 * Final step, reached only from checkVerifyCode's success; sends the user id, the new mobile
	 * and the typed code, and on success stores the number as the last mobile and calls
	 * LoginUtils.logoutAll.
	 */
	private void submitNewPhone() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
		params.put("appid", "1");
		params.put("mobile", phone);
		params.put("verify", codeEdit.getText().toString().trim());
		api.editMobile(params).enqueue(new DialogCallback<ResultBean>(this, true) {
			
			@Override
			public void onSuccess(ResultBean result) {
				ClientApplication.getInstance().saveLastMobile(phone);
				ToastUtil.show(phoneText, result.getInfo(), -1);
				LoginUtils.logoutAll(PersonalSettingChagePhoneTwo.this);
			}
			
			@Override
			public void onFail(ResultBean result) {
				ToastUtil.show(phoneText, result.getInfo(), -1);
				
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void requestVerifyCode() {
		HashMap<String, String> map = new HashMap<>();
		map.put("mobile", phone);
		if(null !=openid && !"".equals(openid)){
			map.put("type", "2");
		}else {
			map.put("type", "1");
		}
		
		map.put("app", "1");
		map.put("userid", "0");
		api.sendSmsCode(map).enqueue(new DialogCallback<ResultBean>(this, true) {
			
			@Override
			public void onSuccess(ResultBean result) {
				try {
					// Any JSON parse error is printed and leaves verificationCode at its previous
					// value.
					JsonHelper helper = new JsonHelper(new JSONObject(result.getJsonStr()));
					verificationCode = helper.getValue("data") + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(ResultBean result) {
				ToastUtil.show(phoneText, result.getInfo(), Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Verifies the code against the server before the mobile is changed, so a wrong code stops at
	 * a toast and never reaches editMobile.
	 */
	private void checkVerifyCode(String mobile, String verifyCode) {
		HashMap<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("verify", verifyCode);
		api.checkVerifyCode(params).enqueue(new DialogCallback<ResultBean>(this, true) {
			
			@Override
			public void onSuccess(ResultBean result) {
				submitNewPhone();
			}
			
			@Override
			public void onFail(ResultBean result) {
				ToastUtil.show(submitText, result.getInfo(), Toast.LENGTH_SHORT);
			}
		});
	}
	
	
	// 收不到验证码
	
	private void requestVoiceCall(String mobile, String type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("type", type);
		params.put("app", "1");
		params.put("isvoice", "1");
		params.put("userid", "0");
		api.sendSmsCode(params).enqueue(new DialogCallback<ResultBean>(this, true) {

			@Override
			public void onSuccess(ResultBean result) {
				// Activity start is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(PersonalSettingChagePhoneTwo.this, VerifyNotReceive.class));
					}
				});
			}
			
			@Override
			public void onFail(ResultBean result) {
				ToastUtil.show(noReceiveText, result.getInfo(), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void initListener() {
		submitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				// An empty or all-space code shows the hint toast instead of calling the server.
				if (code == null || "".equals(code)) {
					ToastUtil.show(noReceiveText,
							getResources().getString(R.string.fragment_forget_pwd_second_hint), Toast.LENGTH_SHORT);
				} else {
					checkVerifyCode(phone, code);
				}
			}
		});
		
		
		countdownFragment.setListener(new VerificationCountdownFragment.CountdownListener() {
			@Override
			public void onStateChange(int i) {
			}
			
			@Override
			public void onResend() {
				/* 判断验证码是否过期 */
				prefsEditor.putLong("time", System.currentTimeMillis());
				prefsEditor.commit();
				if (System.currentTimeMillis() - prefs.getLong("time", 0) < 1000 * 61) {
					remainingSeconds = System.currentTimeMillis() - prefs.getLong("time", 0);
					remainingSeconds = (1000 * 61 - remainingSeconds) / 1000;
					countdownFragment.setState(justSentMode, (int) remainingSeconds);
				}
				// The countdown state is set before the network request is queued.
				requestVerifyCode();
			}
		});
		
		/* 判断验证码是否过期 */
		prefsEditor.putLong("time", System.currentTimeMillis());
		prefsEditor.commit();
		if (System.currentTimeMillis() - prefs.getLong("time", 0) < 1000 * 61) {
			remainingSeconds = System.currentTimeMillis() - prefs.getLong("time", 0);
			remainingSeconds = (1000 * 61 - remainingSeconds) / 1000;
			countdownFragment.setState(justSentMode, (int) remainingSeconds);
		}
		// 收不到验证码
		noReceiveText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice request uses the same openid-based type as requestVerifyCode.
				if(null !=openid && !"".equals(openid)){
					requestVoiceCall(phone, "2");
				}else {
					requestVoiceCall(phone, "1");
				}
			}
		});
	}
	
	
	public void setNotReceiveVisible(boolean isShow) {
		if (isShow) {
			notReceiveLayout.setVisibility(View.VISIBLE);
		} else {
			notReceiveLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the first step screen and closes this one; the event is still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, PersonalSettingChagePhoneOne.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A receiver left from an earlier onStart is unregistered first, so only one is registered
		// at a time.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		smsReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority so this receiver sees SMS_RECEIVED broadcasts as early as the system
		// allows.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, intentFilter);
		smsReceiver.setSmsListener(new SMSBroadcastReceiver.SmsCodeListener() {
			@Override
			public void onCodeReceived(String verifyCode) {
				// The received code replaces the field's text and the cursor moves to its end.
				codeEdit.setText(verifyCode);
				codeEdit.setSelection(verifyCode.length());
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (api != null) {
			api = null;
		}
		// Unregisters the receiver registered in onStart.
		unregisterReceiver(smsReceiver);// 注销 短信接监听器
	}
}
