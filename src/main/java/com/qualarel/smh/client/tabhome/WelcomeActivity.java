/*
 * Splash screen that plays a fade on its image once storage access is granted, then routes the
 * user when the fade ends. In parallel it sends the app name and version to a version check and
 * keeps the reply in the static welcomeInfo. When the fade ends, a stored version that differs
 * from the package version leads to GuideNewActivity. Otherwise a saved phone number with a saved
 * password starts auto-login, and any other case opens TabHomeActivity. initData uses splashImage
 * from initView, and initListener needs the fadeAnimation that initData creates.
 */
package com.qualarel.smh.client.tabhome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.AutoLoginHelper;
import com.qualarel.smh.client.function.mine.bean.Announcement;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.AlertUtil;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	//欢迎页面的ImageView
	private ImageView splashImage;
	private Animation fadeAnimation;
	private AccountApi settingApi;
	/**
	 * Static, so the reply outlives this activity; onFail sets it to null.
	 */
	public static Announcement welcomeInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A relaunch from the launcher icon while the task already exists finishes here, so a
		// second splash does not stack on top of the running app.
		if (!this.isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {  //已有任务栈时从桌面再次启动，直接结束
				finish();
				return;
			}
		}
	}

	@Override
	public void initView() {
		setContentView (R.layout.activity_welcome);
		splashImage = (ImageView) findViewById (R.id.iv_welocome_imageview);
	}

	public final static Announcement getWelcomeInfo() {
		return welcomeInfo;
	}

	@Override
	public void initData() {
		settingApi = ServiceFactory.createService(AccountApi.class);

		// Alpha goes from 0.5 to 1.0 over 3000 ms, and fillAfter keeps the image fully opaque once
		// the fade ends.
		fadeAnimation = new AlphaAnimation (0.5f,1.0f);
		fadeAnimation.setDuration (3000);
		fadeAnimation.setFillAfter (true);

		// If access is already granted the fade starts here; if not, the fade waits for
		// onRequestPermissionsResult.
		checkPermissions();

		// The request runs while the fade plays; its reply counts only if it arrives before
		// onAnimationEnd reads welcomeInfo.
		requestWelcomeInfo();
	}

	private void requestWelcomeInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("app","android");
		params.put("version",ClientApplication.getInstance().getAppVersionName());

		settingApi.checkVersion(params).enqueue(new DialogCallback<ResultBean>() {
			@Override
			public void onSuccess(ResultBean resultBean) {
				try {
					// When parsing throws, the catch only prints the stack trace, leaving
					// welcomeInfo as far as it had been assigned.
					JSONObject jsonObject = new JSONObject(resultBean.getJsonStr());
					JsonHelper jsonHelper = new JsonHelper(jsonObject);
					JsonHelper dataJsonHelper = new JsonHelper(jsonHelper.getJSONObject("data"));
					welcomeInfo = new Announcement();
					// The title comes from the reply's info field, the content from data.intro,
					// and the date field holds data.url.
					welcomeInfo.setTitle(resultBean.getInfo());
					welcomeInfo.setContent(dataJsonHelper.getString("intro"));
					welcomeInfo.setDate(dataJsonHelper.getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResultBean resultBean) {
				welcomeInfo = null;
			}
		});
	}

	@Override
	public void initListener() {
		//欢迎界面动画监听
		fadeAnimation.setAnimationListener (new Animation.AnimationListener () {
			@Override
			public void onAnimationStart(Animation animation) {
				LogUtil.info("WelcomeActivity", "onAnimationStart is run");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUtil.info("WelcomeActivity", "onAnimationEnd is run");
				String savedVersion = ClientApplication.getInstance().getSavedVersionName();
				String packageVersion = ClientApplication.getInstance().getAppVersionName();
				LogUtil.info ("WelcomeActivity", "本地存储版本号versionNumber=" + savedVersion + ",安装包的版本号packageVersionName=" + packageVersion);
				//存储的版本号与安装包版本号不同，说明是第一次启动或升级了版本，进入导航界面
				if (!packageVersion.equals(savedVersion)) {
					LogUtil.info ("WelcomeActivity", "第一次开启软件或者升级了版本，进入导航界面");
					Intent intent = new Intent(WelcomeActivity.this, GuideNewActivity.class);
					intent.putExtra("is_welcome", true);
					startActivity (intent);
					finish ();
					// The title taken from the reply's info field is saved as the stored version
					// name, which the next launch compares with the package version.
					if (welcomeInfo != null && welcomeInfo.getTitle() != null) {
						ClientApplication.getInstance().saveVersionName(welcomeInfo.getTitle());
					}
				} else {
					//不是第一次启动
					String lastMobile = ClientApplication.getInstance().getLastMobile();
					// Null and empty both count as no login history.
					if (lastMobile != null && !"".equals(lastMobile)) {
						//如果有登录历史
						LogUtil.info ("WelcomeActivity", "有登陆历史纪录");
						String loginPwd = ClientApplication.getInstance().getLoginPwd();
						if (loginPwd != null && !"".equals(loginPwd)) {
							//有记录密码，进入自动登陆
							LogUtil.info("WelcomeActivity", "有记录密码，进入自动登录");
							// Unlike the other branches, this one does not call finish() here.
							AutoLoginHelper.autoLogin(WelcomeActivity.this);
						} else {
							//没有记录密码,跳转到首页
							LogUtil.info("WelcomeActivity", "没有记录密码,跳转到首页");
							Intent intent = new Intent(WelcomeActivity.this, TabHomeActivity.class);
							startActivity (intent);
							finish ();
						}

					} else {
						//没有登陆历史,跳转到首页
						LogUtil.info("WelcomeActivity", "没有登陆历史,跳转到首页");
						Intent intent = new Intent(WelcomeActivity.this, TabHomeActivity.class);
						startActivity (intent);
						finish ();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void checkPermissions() {
		// Both write and read access must be granted; request code 9 links the request to
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			//如果已经拥有权限，直接播放动画
			splashImage.startAnimation (fadeAnimation);
		} else {
			//如果没有拥有权限,就申请权限
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE }, 9);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch ( requestCode ) {
			case 9 :
				// Indexes 0 and 1 follow the order of the request array, write then read. If
				// either is refused, an alert is shown and the fade never starts, so this screen
				// does not route anywhere.
				if ( grantResults.length > 0 && grantResults [ 0 ] == PackageManager.PERMISSION_GRANTED && grantResults [ 1 ] == PackageManager.PERMISSION_GRANTED ) {
					splashImage.startAnimation (fadeAnimation);
				} else {
					AlertUtil.show(this, getString (R.string.welcome_no_sd_permission), true);
				}
				break;
		}
		super.onRequestPermissionsResult (requestCode, permissions, grantResults);
	}
}
