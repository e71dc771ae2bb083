package com.qualarel.smh.client.function.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.GuideNewActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingAbout extends BaseActivity {
	private FrameLayout functionIntroLayout, versionUpdateLayout;
	private TextView newVersionText, copyrightText;
	private ImageView newVersionIcon;
	/**
	 * Filled only when the server reports a different version. They go to PersonalSettingUpdate as
	 * extras and stay null otherwise.
	 */
	private String latestVersion, updateUrl, updateIntro;
	private ImageView appIcon;
	private LinearLayout settingLayout;
	/**
	 * Counts icon taps for the life of this screen and is never reset.
	 */
	private int clickCount = 0;
	private ProgressWheel progressWheel;
	private Context context;
	private View topLayout;

	private AccountApi settingApi;

	@Override
	public void initData() {
		// settingLayout must already exist, so initView has to run before this. The block stays
		// hidden until checkVersion parses a reply.
		settingApi = ServiceFactory.createService(AccountApi.class);
		settingLayout.setVisibility(View.GONE);
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void checkVersion() {
		HashMap<String, String> params = new HashMap<>();
		params.put("app", "android");
		params.put("version", ClientApplication.getInstance().getAppVersionName());

		settingApi.checkVersion(params).enqueue(new DialogCallback<ResultBean>(this, true) {
			@Override
			public void onSuccess(ResultBean t) {

				JsonHelper json;
				try {
					json = new JsonHelper(new JSONObject(t.getJsonStr()));
					JsonHelper jsonData = new JsonHelper(json.getJSONObject("data"));
					settingLayout.setVisibility(View.VISIBLE);
					boolean update = false;
					// An update is assumed whenever the server's info string differs from the
					// local version name, in either direction. For example, local "2.1" and server
					// "2.2" sets update, while equal strings do not. The new version is also
					// stored on ClientApplication.
					String newVersion = json.getString("info");
					if (!newVersion.equals(ClientApplication.getInstance().getAppVersionName())) {
						ClientApplication.getInstance().setLatestVersion(json.getString("info"));
						update = true;
					}
					if (update) {
						// url and intro come from the nested data object and, together with
						// latestVersion, become the extras sent by the update row.
						String url = jsonData.getString("url");
						String intro = jsonData.getString("intro");
						updateUrl = url;
						updateIntro = intro;
						latestVersion = newVersion;
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						newVersionText
								.setText(getResources().getString(
										R.string.didi_setting_cen_logout_toast5)
										+ latestVersion);
						// Enabling the row makes its click listener reachable. The up-to-date
						// branch never enables it.
						versionUpdateLayout.setEnabled(true);
					} else {
						settingLayout.setVisibility(View.VISIBLE);
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						newVersionIcon.setVisibility(View.GONE);
						newVersionText.setPadding(0, 0, 16, 0);
						newVersionText.setText((getResources()
								.getString(R.string.didi_setting_cen_logout_toast3)));
					}
				} catch (JSONException e) {
					// A reply that fails to parse shows the server's info text, and the spinner is
					// left running.
					ToastUtil.show(settingLayout, t.getInfo(), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFail(ResultBean t) {
				// The row is enabled on failure too. Tapping it then opens PersonalSettingUpdate
				// with whatever version fields were set earlier, possibly null.
				versionUpdateLayout.setEnabled(true);
				ToastUtil.show(settingLayout, t.getInfo(), Toast.LENGTH_SHORT);
			}
		});

	}

	@Override
	public void initListener() {
		functionIntroLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 功能介绍
				// context is assigned in initView, so this listener depends on initView having
				// run.
				Intent intent = new Intent(context, GuideNewActivity.class);
				startActivity(intent);
			}
		});

		versionUpdateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 版本更新
				Intent intent = new Intent(PersonalSettingAbout.this,
						PersonalSettingUpdate.class);
				intent.putExtra("verInfo", latestVersion);
				intent.putExtra("verUrl", updateUrl);
				intent.putExtra("verIntro", updateIntro);
				startActivity(intent);
			}
		});
		versionUpdateLayout.setEnabled(false);

		appIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				// Only the fifth tap acts: it turns logging on and writes a log line, or turns it
				// off if it was already on. Later taps pass 5 and do nothing.
				if (clickCount == 5) {
					if (!LogUtil.enabled) {
						LogUtil.enabled = true;
						LogUtil.info("PersonalSettingAbout",
								"打印日志已开启");
					} else {
						LogUtil.enabled = false;
					}
				}
			}
		});

	}

	@Override
	public void initView() {
		context = this;
		setContentView(R.layout.personal_setting_about);
		TitleBar.addTitle(this, "关于", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		functionIntroLayout = (FrameLayout) findViewById(R.id.flFunctionIntroduce);
		versionUpdateLayout = (FrameLayout) findViewById(R.id.flVersionsUpdate);

		newVersionText = (TextView) findViewById(R.id.tvVersionsNew);
		copyrightText = (TextView) findViewById(R.id.copyright);
		newVersionIcon = (ImageView) findViewById(R.id.VersionsNewIM);
		appIcon = (ImageView) findViewById(R.id.ivPSAIcon);
		settingLayout = (LinearLayout) findViewById(R.id.Setting);
		topLayout = findViewById(R.id.loPSATop);
		TextView Version = (TextView) findViewById(R.id.tv_setting_abount_version);
		// The end year comes from the device clock each time the screen is created.
		copyrightText.setText("Copyright © 2014-"+Calendar.getInstance().get(Calendar.YEAR));
		Version.setText(getResources().getString(R.string.didi_setting_cen_logout_toast4)
								+ getVersionName());
		progressWheel.spin();
		progressWheel.setBarColor(Color.RED);
		progressWheel.setRimColor(0xFFCCCCCC);
	}

	private String getVersionName() {
		// "1.0" is the fallback if the package lookup fails. The result always has a V prefix,
		// e.g. "V2.3.1".
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "V" + versionName;
	}

	@Override
	public void onBackPressed() {// 返回
		finish();
	}

	@Override
	protected void onDestroy() {
		clearImageView(appIcon);
		super.onDestroy();
	}
}
