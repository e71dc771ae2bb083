/*
 * Shows a three-page guide in a ViewPager with one dot indicator per page. initData saves the
 * package version as the stored version. The "isWelcom" extra decides whether the top bar is
 * hidden and the join button is shown on the last page. The user leaves either by dragging past
 * the last page, which the scroll-state listener detects, or by tapping join. Both paths use the
 * same routing as the splash screen, and the navigated flag stops a second move. Without the
 * extra, dragging past the end only finishes the screen.
 */
package com.qualarel.smh.client.tabhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.AutoLoginHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;

import java.lang.ref.SoftReference;
import java.util.Map;

public class WelcomeGuideActivity extends BaseActivity {
	private LinearLayout.LayoutParams itemLayoutParams = null;
	public static Map<String, SoftReference<View>> viewCache = null;
	// 左右滑动引导图片数组
	private int[] guideImages = {R.mipmap.smh_01,
			R.mipmap.smh_02, R.mipmap.smh_03,
	};
	private ViewPager viewPager;
	private WelcomeGuideActivity.GuidePagerAdapter guideAdapter;
	private LinearLayout indicatorLayout;
	/**
	 * Index of the dot now selected, so that updateIndicator knows which dot to clear.
	 */
	private int currentPosition = 0;// 当前显示的是第几页
	/**
	 * Dragging sets it false and settling sets it true. Reaching idle while it is still false
	 * means a drag ended without a settle phase.
	 */
	private boolean pageIdle = false; //判断页面切换是否结束标志位
	private View topBar;

	//欢迎页面跳转过来
	private boolean fromWelcome;
	/**
	 * Set after the first exit attempt from either the swipe or the join button, so neither path
	 * runs again.
	 */
	private boolean navigated = false;//防止多次跳转

	@Override
	public void initView() {
		LogUtil.info("WelcomeGuideActivity", "WelcomeGuideActivity is run");
		setContentView (R.layout.activity_guide);

		TitleBar.addTitle (this, getString (R.string.didi_setting_about_welcom));
		topBar = findViewById (R.id.topView);

		viewPager = (ViewPager) findViewById(R.id.business_viewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.llFNPGTips);
	}

	@Override
	public void initData() {
		fromWelcome = getIntent ().getBooleanExtra ("isWelcom", false);
		if (fromWelcome) {
			topBar.setVisibility (View.GONE);
		} else {
			topBar.setVisibility (View.VISIBLE);
		}
		//保存版本号，这里保存的版本号是安装包当前的版本号码
		String packageVersion = ClientApplication.getInstance().getAppVersionName();
		// Saved each time this screen opens, whatever the extra says.
		ClientApplication.getInstance().saveVersionName(packageVersion);

		//初始化小圆点指示器
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so each dot has 10 px on every side.
		params.setMargins(10, 10, 10,  10);
		for(int i =0; i< guideImages.length; i++){
			ImageView img = new ImageView(WelcomeGuideActivity.this);
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.selector_iv_gray_tips);
			indicatorLayout.addView(img);
		}
		// Selects the first dot to match page 0; this needs at least one guide image.
		indicatorLayout.getChildAt(0).setSelected(true);
		guideAdapter = new WelcomeGuideActivity.GuidePagerAdapter(this);
		viewPager.setAdapter(guideAdapter);
	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case 0:
						// Example with three pages: swiping from page 1 to page 2 goes dragging,
						// settling, idle, so pageIdle is true and nothing happens. Dragging again
						// on page 2 and releasing goes straight from dragging to idle, so pageIdle
						// is false and the exit runs.
						if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !pageIdle) {
							if (!navigated) {
								if (fromWelcome) {

									String lastMobile = ClientApplication.getInstance().getLastMobile();
									if (lastMobile != null && !"".equals(lastMobile)) {
										LogUtil.info("WelcomeGuideActivity", "点击按钮跳转到第二次登陆界面");
										String loginPwd = ClientApplication.getInstance().getLoginPwd();
										if (!isEmptyString(loginPwd)) {
											//有记录密码，进入自动登陆
											LogUtil.info("WelcomeGuideActivity", "有记录登录密码，进入自动登陆");
											AutoLoginHelper.autoLogin(WelcomeGuideActivity.this);
										} else {
											//没有记录密码，跳转到首页
											LogUtil.info("WelcomeGuideActivity", "没有记录登录密码，跳转到首页");
											Intent intent = new Intent(WelcomeGuideActivity.this, TabHomeActivity.class);
											startActivity(intent);
											finish();
										}
									} else {
										//没有登陆历史，跳转到首页
										LogUtil.info("WelcomeGuideActivity", "")  ;
										Intent intent = new Intent(WelcomeGuideActivity.this, TabHomeActivity.class);
										startActivity(intent);
										finish();
									}

								} else {
									// Without the extra, reaching the end only closes this screen.
									finish(); //不是从欢迎页面过来的，直接结束
								}
							}
							// Set even when finish() was the only action, so later idles on the
							// last page do nothing.
							navigated = true;
						}
						pageIdle = true;
						break;
					case 1:
						pageIdle = false;
						break;
					case 2:
						pageIdle = true;
						break;
				}
			}
		});
	}

	/**
	 * For example, moving from page 0 to page 2 clears dot 0, stores 2 and selects dot 2.
	 */
	private void updateIndicator(int index) {
		((ImageView)indicatorLayout.getChildAt(currentPosition)).setSelected(false);
		currentPosition = index;
		((ImageView)indicatorLayout.getChildAt(currentPosition)).setSelected(true);
	}
	private class GuidePagerAdapter extends PagerAdapter {
		private Context context;

		public GuidePagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return guideImages != null ? guideImages.length : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// One LayoutParams object is created on first use and shared by every page.
			if (itemLayoutParams == null){
				itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			}
			View view = null;
			ImageView image = new ImageView(context);
			view = image;
			view.setLayoutParams(itemLayoutParams);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (position != guideImages.length - 1) {
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(), guideImages[position]));
				((ViewPager)container).addView(view, 0);
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.guide_item, null);

				ImageView guidelast = (ImageView) view.findViewById(R.id.guide_last);
				guidelast.setImageBitmap(BitmapFactory.decodeResource(getResources(), guideImages[position]));
				guidelast.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout join = (FrameLayout) view.findViewById(R.id.flJoin);
				// The join button is visible only when the screen was opened with the extra.
				// Without it, dragging past the end is the only exit handled here.
				if (fromWelcome) {
					join.setVisibility(View.VISIBLE);
				} else {
					join.setVisibility(View.GONE);
				}
				join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Checks the same flag as the swipe listener, so a tap after a swipe exit
						// does nothing.
						if (!navigated) {
							String lastMobile = ClientApplication.getInstance().getLastMobile();
							if (lastMobile != null && !"".equals(lastMobile)) {
								LogUtil.info("WelcomeGuideActivity", "点击按钮跳转到第二次登陆界面");
								String loginPwd = ClientApplication.getInstance().getLoginPwd();
								if (!isEmptyString(loginPwd)) {
									//有记录密码，进入自动登陆
									LogUtil.info("WelcomeGuideActivity", "有记录登录密码，进入自动登陆");
									AutoLoginHelper.autoLogin(WelcomeGuideActivity.this);
								} else {
									//没有记录密码，跳转到首页
									LogUtil.info("WelcomeGuideActivity", "没有记录登录密码,跳转到首页");
									Intent intent = new Intent(WelcomeGuideActivity.this, TabHomeActivity.class);
									startActivity(intent);
									finish();
								}
							} else {
								//没有登陆历史，跳转到首页
								LogUtil.info("WelcomeGuideActivity", "")  ;
								Intent intent = new Intent(WelcomeGuideActivity.this, TabHomeActivity.class);
								startActivity(intent);
								finish();
							}
						}
						navigated = true;
					}
				});

				((ViewPager)container).addView(view, 0);
			}
			return view;
		}
	}
}
