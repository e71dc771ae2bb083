/*
 * First step of setting or changing the bound phone number. With an openid extra the screen is in
 * binding mode: the title says bind, and the field holds the last used mobile and is locked.
 * Without one, the user types a new number that must match phonePattern. Next opens an image-code
 * dialog, and the entered code goes to submitBinding, which requests an SMS code. On success it
 * hands the phone, the returned code and any openid and type to PersonalSettingChagePhoneTwo, then
 * closes this step.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.ImgVerifyDialog;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingChagePhoneOne extends BaseActivity {
	private EditText phoneInput;
	private TextView nextButton;
	private ImgVerifyDialog verifyDialog;
	private String openId, bindType;
	ClientApplication clientApplication;
	private AccountApi settingApi;

	/**
	 * A 1 followed by exactly ten digits, eleven in all. For example, "13812345678" passes, while
	 * "1381234567" and "23812345678" fail.
	 */
	private String phonePattern = "^1([0-9]{10})$";

	@Override
	public void initView() {
		setContentView(R.layout.personal_setting_bindingphone);
		clientApplication = ClientApplication.getInstance();

		nextButton = (TextView) findViewById(R.id.tvNext);
		phoneInput = (EditText) findViewById(R.id.etPhone);
		// Both extras are null when the caller passes none, as the phone row of
		// PersonSettingBindingThird does, and that selects change mode.
		openId = getIntent().getStringExtra("openid");
		bindType = getIntent().getStringExtra("type");

		if (openId != null && !"".equals(openId)) {
			TitleBar.addTitle(this, getResources()
					.getString(R.string.didi_setting_cen_logout_bangdin),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else {
			TitleBar.addTitle(this, getResources()
					.getString(R.string.didi_setting_cen_logout_update_bangdin),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

	}

	@Override
	public void initData() {
		settingApi = ServiceFactory.createService(AccountApi.class);
		if (openId != null && !"".equals(openId)) {
			phoneInput.setText(clientApplication.getLastMobile());
			phoneInput.setTextColor(getResources().getColor(R.color.color_808080));
			phoneInput.setEnabled(false);
		}
	}

	@Override
	public void initListener() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneInput.getText().toString().trim();
				// In binding mode the locked field is not validated. In change mode, an empty
				// field and a field that fails the pattern get different toasts.
				if (openId != null && !"".equals(openId)) {
					verifyDialog = new ImgVerifyDialog(
							PersonalSettingChagePhoneOne.this);
					verifyDialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
						@Override
						public void onCodeEntered(String code) {
							submitBinding(code);
						}
					});
					verifyDialog.show();
				} else if (phone != null && !"".equals(phone)) {
					if (phone.trim().matches(phonePattern)) {
						verifyDialog = new ImgVerifyDialog(
								PersonalSettingChagePhoneOne.this);
						verifyDialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
							@Override
							public void onCodeEntered(String code) {
								submitBinding(code);
							}
						});
						verifyDialog.show();
					} else {
						ToastUtil.show(
								nextButton,
								getResources()
										.getString(
												R.string.didi_setting_cen_logout_update_toast1),
								-1 );
					}
				} else {
					ToastUtil.show(nextButton,
							getResources()
							.getString(
									R.string.didi_setting_cen_logout_update_toast2
							),
                            -1
                    );
				}
			}
		});
	}

	private void submitBinding(String code) {
		HashMap<String, String> params = new HashMap<>();
		if (openId != null && !"".equals(openId)) {
			// type tells the SMS request which flow this is: 2 for binding, 1 for changing. userid
			// is always sent as 0 and app as 1.
			params.put("type", "2");
		} else
			params.put("type", "1");
		params.put("mobile", phoneInput.getText().toString().trim());
		params.put("app", "1");
		params.put("code", code);
		params.put("userid", "0");

		settingApi.sendSmsCode(params).enqueue(new DialogCallback<ResultBean>(
				PersonalSettingChagePhoneOne.this, true) {
			@Override
			public void onSuccess(ResultBean t) {
				JsonHelper json;
				try {
					json = new JsonHelper(new JSONObject(t.getJsonStr()));
					// data must parse as an integer and is forwarded as the code extra. In binding
					// mode the phone extra is then replaced by getLastMobile, the same value the
					// locked field shows.
					int vCode = json.getInt("data");
					Intent intent = new Intent(PersonalSettingChagePhoneOne.this,
							PersonalSettingChagePhoneTwo.class);
					intent.putExtra("phone", phoneInput.getText().toString());
					intent.putExtra("code", vCode);
					if (openId != null && !"".equals(openId)) {
						intent.putExtra("phone", clientApplication.getLastMobile());
						intent.putExtra("openid", openId);
						intent.putExtra("type", bindType);
					}
					startActivity(intent);
					// finish removes this step, so going back from step two does not return here.
					// A JSONException skips the navigation and only prints the stack trace.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean t) {
				ToastUtil.show(nextButton, t.getInfo(), -1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed on destroy so its window is not left attached to a finished
		// activity.
		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
	}
}
