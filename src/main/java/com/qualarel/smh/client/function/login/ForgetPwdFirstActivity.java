/*
 * Handles the first step of password recovery or, when started with from 55, of phone binding. It
 * validates a typed mobile number, asks for an image verification code in a dialog, then requests
 * an SMS code and opens ForgetPwdSecondActivity. from, openid and openType are read from the
 * launching intent in initData and are passed on only in binding mode.
 */
package com.qualarel.smh.client.function.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

/**
 *
 *  1.输入手机号
 */
public class ForgetPwdFirstActivity extends BaseActivity{
	
	private static final String TAG = ForgetPwdFirstActivity.class.getSimpleName();
	private View titleBar;
	private EditText mobileEdit;
	private TextView nextButton;	
	private LoginApi api;
	/**
	 * Stays -1 when the intent has no extra. The value 55 selects binding mode, which changes the
	 * title, the SMS type and the extras passed on.
	 */
	private int from  = -1;
	private String openId  = "";
	private String openType = "";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_first);
		titleBar = findViewById(R.id.titleBar);
		mobileEdit = (EditText) findViewById(R.id.mobileEditText);
		nextButton = (TextView) findViewById(R.id.next);
	}

	@Override
	public void initData() {
		api = ServiceFactory.createService(LoginApi.class);
		from = getIntent().getIntExtra("from",-1);
		if(55 == from) {
			TitleBar.addTitle(this,"绑定手机号码");
		}else {
			TitleBar.addTitle(this,"密码找回");
		}
		openId = getIntent().getStringExtra("openid");
		openType = getIntent().getStringExtra("openType");
	}

	@Override
	public void initListener() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCode();
			}
		});
	}
	/**
	 * @description 请求验证码下一步
	 */
	private void requestCode() {
		final String mobile = mobileEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(titleBar , getString(R.string.pwdlogin_moble_null_tip), -1);
			return;
		}
		// Checked against the pattern held in LoginActivity.mobileRegex.
		if (!mobile.matches(LoginActivity.mobileRegex)) {
			ToastUtil.show(titleBar , getString(R.string.pwdlogin_moble_error_tip), -1);
			return;
		}
		// The SMS request is sent only after the user enters the image code, which the dialog
		// passes to the listener.
		ImgVerifyDialog dialog = new ImgVerifyDialog(ForgetPwdFirstActivity.this);
		dialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
			@Override
			public void onCodeEntered(String code) {
				verifyAndGoNext(mobile ,code);
			}
		});
		dialog.show();
	}

	private void verifyAndGoNext(final String mobile, String code) {
		HashMap<String, String> info = new HashMap<>();
		info.put("mobile", mobile);
		info.put("code",code);
		// "0" asks for a text SMS. ForgetPwdSecondActivity sends "1" for a voice code.
		info.put("isvoice", "0");
		// Binding mode sends type "5" and recovery sends "2". ForgetPwdSecondActivity uses the
		// same mapping when it resends.
		if(55 == from) {
			info.put("type","5");
		}else {
			info.put("type","2");
		}
		info.put("app", "1");
		api.sendSms(info).enqueue(new DialogCallback<ResultBean>(this,true) {
			@Override
			public void onSuccess(ResultBean bean) {
				Intent intent = new Intent(ForgetPwdFirstActivity.this , ForgetPwdSecondActivity.class);
				if(55 == from) {
					intent.putExtra("from", 55);
					intent.putExtra("openid",openId);
					intent.putExtra("openType",openType);
				}
				// The mobile is always passed on. This activity stays open, and the second step
				// closes it after a successful binding.
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			}

			@Override
			public void onFail(ResultBean bean) {
				ToastUtil.show(titleBar , bean.getInfo(), -1);
			}
		});
	}
}
