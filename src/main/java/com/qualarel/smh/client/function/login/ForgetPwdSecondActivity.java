/*
 * Handles the second step: the user enters the SMS code sent to the mobile passed in the intent.
 * On start it runs a 60-second resend countdown and registers an SMS broadcast receiver that fills
 * in the code field. Resend and voice requests both go through the image verification dialog, then
 * sendSms with isvoice "0" or "1". Submit validates the input, then either binds a third-party
 * account through openLogin (from 55) or checks the code through checkVerify and opens
 * SettingPwdActivity. timer and smsReceiver are shared fields that onDestroy cancels and
 * unregisters.
 */
package com.qualarel.smh.client.function.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ActivityStack;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.base.ResourceStrings;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  1.输入短信验证码
 */
public class ForgetPwdSecondActivity extends BaseActivity{
	
	private static final String TAG = ForgetPwdSecondActivity.class.getSimpleName();
	private EditText verifyEdit;
	private TextView getVerifyButton;
	private RelativeLayout notReceiveLayout;
	private TextView noReceiveText;
	private TextView nextButton;	
	private String mobile;
	private LoginApi api;
	/**
	 * At most one countdown runs, because startCountdown cancels any earlier one before creating a
	 * new timer.
	 */
	private VerifyCountDownTimer timer = null;
	/**
	 * 60,000 ms, shown on the button as "60s" when the countdown starts.
	 */
	private int countdownMillis = 60 * 1000;
	private SMSBroadcastReceiver smsReceiver;

	/**
	 * 55 means binding mode, and -1 when the intent has no extra.
	 */
	private int from;

	private String openId;

	private String openType;

	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_pwd_second);
		verifyEdit = (EditText) findViewById(R.id.verifyEditText);
		getVerifyButton = (TextView) findViewById(R.id.getVerify);
		notReceiveLayout = (RelativeLayout) findViewById(R.id.not_receive);
		noReceiveText = (TextView) findViewById(R.id.noReceive);
		nextButton = (TextView) findViewById(R.id.next);
	}

	@Override
	public void initData() {
		api = ServiceFactory.createService(LoginApi.class);
		from = getIntent().getIntExtra("from",-1);
		mobile = getIntent().getStringExtra("mobile");
		openId = getIntent().getStringExtra("openid");
		openType = getIntent().getStringExtra("openType");

		if(55 == from) {
			TitleBar.addTitle(this,"绑定手机号");
			nextButton.setText("确定绑定");
		}else {
			TitleBar.addTitle(this,"密码找回");
			nextButton.setText("下一步");
		}
		// The first step already sent an SMS before opening this screen, so the countdown starts
		// at once.
		startCountdown();
		registerSmsReceiver();
	}

	@Override
	public void initListener() {
		getVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		noReceiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVoiceVerifyCode();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitVerifyCode();
			}
		});
	}
	/**
	 * @description 请求验证码
	 */
	private void requestVerifyCode() {
		// mobile comes from the intent and is checked again, since it is null when the extra is
		// missing.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_null_tip), -1);
			return;
		}
		if (!mobile.matches(LoginActivity.mobileRegex)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_error_tip), -1);
			return;
		}
		ImgVerifyDialog dialog = new ImgVerifyDialog(this);
		dialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
			@Override
			public void onCodeEntered(String code) {
				requestSmsCode(mobile , code);
			}
		});
		dialog.show();
	}

	//  语音验证码
	private void requestVoiceVerifyCode() {
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_null_tip), -1);
			return;
		}
		if (!mobile.matches(LoginActivity.mobileRegex)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_error_tip), -1);
			return;
		}
		ImgVerifyDialog dialog = new ImgVerifyDialog(this);
		dialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
			@Override
			public void onCodeEntered(String code) {
				requestVoiceCode(mobile , code);
			}
		});
		dialog.show();
	}
	/**
	 * @description 提交验证码
	 */
	private void submitVerifyCode() {
		final String verifyCode = verifyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_null_tip), -1);
		}else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_yan_null_tip), -1);
		}else if (!mobile.matches(LoginActivity.mobileRegex)) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_moble_error_tip), -1);
		}else if (verifyCode.length() < 4) {
			ToastUtil.show(nextButton, getString(R.string.pwdlogin_yan_error_tip), -1);
		} else {
			if(55 == from) {
				// In binding mode, a missing openid or openType makes the submit do nothing.
				if(!TextUtils.isEmpty(openId)&&!TextUtils.isEmpty(openType)) {
					bindPhone(mobile, verifyCode, openId, openType);
				}
			}else {
				verifyAndGoSetPwd(mobile, verifyCode);
			}

		}
	}

	/**
	 *  绑定手机
	 */
	private void bindPhone(final String mobile, final String verify, final String openId, final String type) {
		HashMap<String, String> info = new HashMap<>();
		info.put("openid",openId);
		info.put("type",type);
		// openid and type are always put. mobile and verify are added only when not null.
		if(mobile!=null) {
			info.put("mobile",mobile);
		}
		if(verify!=null) {
			info.put("verify",verify);
		}
		api.openLogin(info).enqueue(new DialogCallback<ResultBean>(this,true) {
			@Override
			public void onSuccess(ResultBean bean) {
				try {
					// The raw response string is parsed and its "data" object is saved as login
					// info. A JSONException shows the failure toast and leaves this screen open.
					JsonHelper jsonHelper = new JsonHelper(new JSONObject(bean.getJsonStr()));
					JSONObject jsonObject = jsonHelper.getJsonObject("data");
					LoginUtils.saveLoginInfo(ForgetPwdSecondActivity.this, jsonObject) ;
					// Saves an empty login password next to the open id and type from this
					// binding.
					ClientApplication.getInstance().saveLoginPwd("");
					ClientApplication.getInstance().saveOpenId(openId);
					ClientApplication.getInstance().saveOpenType(type);
					// Closes both login screens and the first recovery step, so going back does
					// not return to them.
					ActivityStack.getInstance().finishActivityByClass(LoginActivity.class);
					ActivityStack.getInstance().finishActivityByClass(SecondLoginActivity.class);
					ActivityStack.getInstance().finishActivityByClass(ForgetPwdFirstActivity.class);
					// Static flags on LoginActivity. When either is set, TabHomeActivity is opened
					// with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance and clears
					// the activities above it. Both flags are then reset so a later login does not
					// redirect again.
					if (LoginActivity.returnToHome || LoginActivity.finishAfterLogin) {
						Intent intent = new Intent(ForgetPwdSecondActivity.this, TabHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						LoginActivity.returnToHome = false;
						LoginActivity.finishAfterLogin = false;
					}
					// Runs whether or not the home screen was opened.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(nextButton, "绑定失败", -1);
				}
			}
			@Override
			public void onFail(ResultBean bean) {
				ToastUtil.show(nextButton, bean.getInfo(), -1);
			}
		});
	}


	/**
	 * @description 请求手机验证
	 */
	private void requestSmsCode(String mobile, String code) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("mobile", mobile);
		info.put("code",code);
		info.put("isvoice", "0");
		if(55 == from) {
			info.put("type","5");
		}else {
			info.put("type","2");
		}
		info.put("app", "1");
		api.sendSms(info).enqueue(new DialogCallback<ResultBean>(ForgetPwdSecondActivity.this,true) {
			@Override
			public void onSuccess(ResultBean bean) {
				// Hides the not-received row and restarts the countdown. onTick shows the row
				// again at 30 seconds.
				notReceiveLayout.setVisibility(View.GONE);
				startCountdown();
			}

			@Override
			public void onFail(ResultBean bean) {
				ToastUtil.show(nextButton, bean.getInfo(), -1);
				// Re-enables the button so the user can try again after a failed request.
				getVerifyButton.setEnabled(true);
			}
		});
	}

	private void requestVoiceCode(String mobile, String code) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("mobile", mobile);
		info.put("code",code);
		info.put("isvoice", "1");
		if(55 == from) {
			info.put("type","5");
		}else {
			info.put("type","2");
		}
		info.put("app", "1");
		api.sendSms(info).enqueue(new DialogCallback<ResultBean>(ForgetPwdSecondActivity.this,true) {
			@Override
			public void onSuccess(ResultBean bean) {
				// A voice code does not restart the countdown; it opens VerifyNotReceive instead.
				startActivity(new Intent(ForgetPwdSecondActivity.this,VerifyNotReceive.class));
			}

			@Override
			public void onFail(ResultBean bean) {
				ToastUtil.show(nextButton, bean.getInfo(), -1);
			}
		});
	}
	/**
	 * @discription 验证验证码
	 */
	private void verifyAndGoSetPwd(final String mobile, final String verify) {
		HashMap<String, String> requestInfo = new HashMap<String, String>();
		requestInfo.put("mobile", mobile);
		requestInfo.put("verify",verify);
		api.checkVerify(requestInfo).enqueue(new DialogCallback<ResultBean>(ForgetPwdSecondActivity.this,true) {
			@Override
			public void onSuccess(ResultBean bean) {
				Intent intent = new Intent(ForgetPwdSecondActivity.this , SettingPwdActivity.class);
				// from 2 tells SettingPwdActivity that it was reached through recovery, and the
				// checked code is passed along with the mobile.
				intent.putExtra("from", 2);
				intent.putExtra("mobile", mobile);
				intent.putExtra("verify", verify);
				startActivity(intent);
			}
			@Override
			public void onFail(ResultBean bean) {
				ToastUtil.show(nextButton, bean.getInfo(), -1);
			}
		});
	}
	
	/**开启验证码倒计时*/
	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		// The button stays disabled until onFinish turns it back on.
		getVerifyButton.setEnabled(false);
		getVerifyButton.setText(countdownMillis/1000 + "s");
		timer = new VerifyCountDownTimer(countdownMillis, 1000);
		timer.start();
	}
	
	/**结束验证码倒计时*/
	private void stopCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Restores the default label after the timer is cancelled, as onDestroy does.
		getVerifyButton.setText(ResourceStrings.getString(R.string.forget_pwd_second_fragment_yan));
	}
	
	/**验证码倒计时器*/
	class VerifyCountDownTimer extends CountDownTimer {

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			if (getVerifyButton != null) {
				getVerifyButton.setText(ResourceStrings.getString(R.string.forget_pwd_second_fragment_reSend));
			}
			getVerifyButton.setEnabled(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (getVerifyButton != null) {
				getVerifyButton.setText(millisUntilFinished / 1000 + "s");
				// Integer seconds: 30,400 ms left gives 30, which reveals the row offering a voice
				// code.
				if (millisUntilFinished/1000 == 30) {
					notReceiveLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void registerSmsReceiver() {
		smsReceiver = new SMSBroadcastReceiver();
		// Listens for incoming SMS broadcasts, with the filter priority set to the maximum int.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, filter);
		smsReceiver.setSmsListener(new SMSBroadcastReceiver.SmsCodeListener() {
			@Override
			public void onCodeReceived(String code) {
				// Fills in the received code and moves the cursor to its end.
				verifyEdit.setText(code);
				verifyEdit.setSelection(code.length());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁时停止计时
		stopCountdown();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Any exception here is logged and ignored.
		try {
			unregisterReceiver(smsReceiver);
		} catch (Exception e) {
			LogUtil.log("DiDiForgetPwdSecondActivity", "注销广播异常");
		}
	}
}
