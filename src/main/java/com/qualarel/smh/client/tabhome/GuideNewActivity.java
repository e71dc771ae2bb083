/*
 * Shows a swipeable guide with one page and one indicator dot per image. When the activity is
 * started with the "is_welcome" extra, a bottom bar offers Wechat, password or code login, or
 * going straight to the home tabs. initView looks up the views that initData and initListener
 * later use, so it has to run first. In the Wechat path, authorize starts ShareSDK authorization
 * with shareListener as the callback. onComplete reads the open id and calls loginWithOpenId,
 * whose server reply either signs the user in and opens TabHomeActivity or sends them on to
 * ForgetPwdFirstActivity. GuidePagerAdapter builds pages lazily and keeps them in a SoftReference
 * cache keyed by position. The jumped and settled flags make leaving the last page happen only
 * once.
 */
package com.qualarel.smh.client.tabhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.base.BitmapUtils;
import com.qualarel.smh.client.base.ResourceStrings;
import com.qualarel.smh.client.function.login.ForgetPwdFirstActivity;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.VerifyLoginActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.ihengtu.xmpp.core.helper.XmppNetworkHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideNewActivity extends BaseActivity {

    /**
     * Same object as this activity; set in initView and used to build views.
     */
    private Context context;

    private LoginApi loginApi;

    /**
     * When true, the title is hidden and the bottom login bar is shown, the last page's join
     * button is active, and leaving the guide opens TabHomeActivity. When false, the bottom bar is
     * hidden, the join button is invisible and leaving just finishes.
     */
    private boolean isWelcome = false;


    private ViewPager viewPager;
    private View titleView;
    private GuidePagerAdapter pagerAdapter;
    private LinearLayout dotLayout, bottomLayout, loginLayout;
    private ImageView currentImage, dotView;
    private ViewPager.LayoutParams pageParams;
    private TextView wechatLoginView, pwdLoginView, codeLoginView, enterIndexView;
    /**
     * One pager page and one dot are made per entry; the last entry is shown inside the
     * guide_last_page layout instead of a bare ImageView.
     */
    private int[] guideImages = new int[]{R.mipmap.smh_01, R.mipmap.smh_02, R.mipmap.smh_03};
    /**
     * openType is set to "wechat" just before authorize, and openId is filled from the
     * authorization result. Both are sent to openLogin and saved on a successful login.
     */
    private String openType = "", openId = "";
    /**
     * Set by onError and onCancel and cleared by authorize; onComplete ignores its result while
     * this is true.
     */
    private boolean authFailed = false;
    /**
     * Index of the dot currently lit, so updateDots can clear it before lighting the new one.
     */
    private int currentPage = 0;
    /**
     * Becomes true once leaving the last page has been triggered, so neither the swipe check nor
     * the join button opens the home screen twice.
     */
    private boolean jumped = false;
    /**
     * False while the user is dragging and true after settling or idle. The end-of-guide check in
     * idle state acts only when idle follows a drag with no settling in between.
     */
    private boolean settled = false;
    /**
     * Created on first cachePage; the key is String.valueOf(position), and the SoftReference lets
     * the garbage collector drop a page, after which it is rebuilt.
     */
    private Map<String, SoftReference<View>> pageViewCache = null;
    /**
     * Shown during authorization and dismissed and nulled by whichever callback ends it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initView() {
        context = this;
        ClientApplication.getInstance().saveVersionName(ClientApplication.getInstance().getAppVersionName());
        setContentView(R.layout.activity_guide_new);
        // The title bar's back button behaves the same as the system back key.
        TitleBar.addTitle(this, getResources().getString(R.string.didi_setting_about_welcom),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        titleView = findViewById(R.id.guide_title);
        viewPager = (ViewPager) findViewById(R.id.view_page);
        wechatLoginView = (TextView) findViewById(R.id.guide_WeChat_login);
        pwdLoginView = (TextView) findViewById(R.id.guide_login_pwd);
        codeLoginView = (TextView) findViewById(R.id.guide_login_code);
        enterIndexView = (TextView) findViewById(R.id.guide_login_index);
        bottomLayout = (LinearLayout) findViewById(R.id.guide_bottom_ll);
        loginLayout = (LinearLayout) findViewById(R.id.guide_login_ll);
        dotLayout = (LinearLayout) findViewById(R.id.guide_dot_ll);

    }


    @Override
    public void initData() {
        loginApi = ServiceFactory.createService(LoginApi.class);
        isWelcome = getIntent().getBooleanExtra("is_welcome", false);
        // Welcome mode also turns the bell and vibration settings on.
        if (isWelcome) {
            titleView.setVisibility(View.GONE);
            ClientApplication.getInstance().setBellEnabled(true);
            ClientApplication.getInstance().setVibratorEnabled(true);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        //添加导航点
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // All dots share one LayoutParams with a 10 px margin on each side; the selector drawable
        // changes their look through the selected state.
        llp.setMargins(10, 10, 10, 10);
        for (int i = 0; i < guideImages.length; i++) {
            dotView = new ImageView(context);
            dotView.setLayoutParams(llp);
            dotView.setImageResource(R.drawable.selector_guide_tips);
            dotLayout.addView(dotView);
        }

        // Page 0 is shown first, so its dot starts lit; this needs at least one guide image.
        dotLayout.getChildAt(0).setSelected(true);

        // Shared by every non-last page ImageView so that each fills the pager.
        pageParams = new ViewPager.LayoutParams();
        pageParams.width = ViewPager.LayoutParams.FILL_PARENT;
        pageParams.height = ViewPager.LayoutParams.FILL_PARENT;

        pagerAdapter=new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void initListener() {
        wechatLoginView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Checks run in order: no Wechat client installed gives a toast, no network gives
                // another toast, and only then is openType set and authorization started.
                if (!ShareSDK.getPlatform(GuideNewActivity.this, Wechat.NAME).isClientValid()) {
                    ToastUtil.show(wechatLoginView, getString(R.string.pwdlogin_no_wechat_tip), -1);
                } else {
                    if (XmppNetworkHelper.isConnectingToInternet(GuideNewActivity.this)) {
                        openType = "wechat";
                        authorize(Wechat.NAME);

                    } else {
                        ToastUtil.show(wechatLoginView, getString(R.string.network_error), -1);
                    }
                }

            }
        });
        pwdLoginView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The static finishAfterLogin flag is set before LoginActivity starts;
                // onBackPressed then leaves this guide.
                LoginActivity.finishAfterLogin = true;
                startActivity(new Intent(GuideNewActivity.this, LoginActivity.class));
                onBackPressed();
            }
        });
        codeLoginView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LoginActivity.finishAfterLogin = true;
                startActivity(new Intent(GuideNewActivity.this, VerifyLoginActivity.class));
                onBackPressed();
            }
        });
        enterIndexView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                startActivity(new Intent(GuideNewActivity.this, TabHomeActivity.class));
                onBackPressed();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                //导航点切换
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // ViewPager states: 0 idle, 1 dragging, 2 settling.
                switch (i) {
                    case 0:
                        //如果在最后一个图片左滑，就去往首页
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !settled) {
                            if (!jumped) {
                                if (isWelcome) {
                                    startActivity(new Intent(GuideNewActivity.this, TabHomeActivity.class));
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                            jumped = true;
                        }
                        settled = true;
                        break;
                    case 1:
                        settled = false;
                        break;
                    case 2:
                        settled = true;
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Returns null when the cache has not been created yet, when there is no entry for the
     * position, or when the referenced view was collected.
     */
    private View getCachedPage(int position) {
        View cachedPage = null;
        if (pageViewCache != null && String.valueOf(position) != null) {
            SoftReference<View> pageRef = pageViewCache.get(String.valueOf(position));
            if (pageRef != null) {
                cachedPage = pageRef.get();
            }
        }
        return cachedPage;
    }

    /**
     * The map is created with capacity 2 on first use; a later put for the same position replaces
     * the earlier reference.
     */
    private void cachePage(int position, View pageHolder) {
        if (pageViewCache == null) {
            pageViewCache = new HashMap<>(2);
        }

        synchronized (pageViewCache) {
            SoftReference<View> pageRef = new SoftReference<>(pageHolder);
            pageViewCache.put(String.valueOf(position), pageRef);
        }
    }


    /**
     * 更新导航点
     */
    private void updateDots(int position) {
        ((ImageView) dotLayout.getChildAt(currentPage)).setSelected(false);
        //不管多少图片，页数都是从0到最大值的！
        currentPage = position;
        ((ImageView) dotLayout.getChildAt(currentPage)).setSelected(true);

        // At this point the dot at the old currentPage has been cleared and the new one lit, so
        // exactly one dot shows as selected; for example, moving from page 0 to 1 clears dot 0 and
        // lights dot 1. In welcome mode the row shows only for positions inside guideImages;
        // otherwise it is always shown.
        if (isWelcome) {
            if (position < guideImages.length) {
                dotLayout.setVisibility(View.VISIBLE);
            } else {
                dotLayout.setVisibility(View.GONE);
            }
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 给第三方发起授权脚本
     *
     * @param type
     */
    private void authorize(String type) {
        // The dialog stays up until onError or onCancel dismisses it, or until onComplete does
        // when no failure was recorded.
        loadingDialog = new LoadingDialog(this, ResourceStrings.getString(R.string.get_auth_ing));
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Cleared so that a failure from an earlier attempt does not make onComplete ignore this
        // one.
        authFailed = false;
        Platform platform = ShareSDK.getPlatform(this, type);
        // Every shareListener callback does its work inside runOnUiThread before touching views or
        // state.
        platform.setPlatformActionListener(shareListener);
        if (type.equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);  //true	不使用SSO授权,false	使用SSO授权
        }
        platform.authorize();
    }

    /**
     * 给第三方发起授权的监听
     */
    PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int arg1, Throwable arg2) {
            // Marks the attempt as failed so that a later onComplete is ignored, then shows the
            // platform title with the failure text when LoginUtils knows that platform.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authFailed = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) != null) {
                        ToastUtil.show(wechatLoginView,
                                LoginUtils.getPlatformTitle(String.valueOf(platform.getName()))
                                        + getString(R.string.get_auth_failed), -1);
                    }

                }
            });
        }

        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For Wechat the open id is the "unionid" value in the platform's stored data;
                    // for other platforms it is the user id. The dialog is closed before
                    // loginWithOpenId starts its own request.
                    if (!authFailed) {
                        if ("Wechat".equals(platform.getName())) {
                            openId = platform.getDb().get("unionid");
                        } else {
                            openId = platform.getDb().getUserId();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        loginWithOpenId();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int arg1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike onError, a cancel also opens TabHomeActivity and leaves the guide.
                    authFailed = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) != null) {
                        ToastUtil.show(wechatLoginView,
                                getString(R.string.share_cancel) + LoginUtils.getPlatformTitle(String.valueOf(platform.getName()))
                                        + getString(R.string.get_auth_cancel), -1);
                    }
                    startActivity(new Intent(GuideNewActivity.this, TabHomeActivity.class));
                    onBackPressed();

                }

            });
        }

    };

    /**
     * 开放平台登录
     */
    private void loginWithOpenId() {
        // The request carries the open id from authorization and the openType chosen in the click
        // handler.
        final HashMap<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("type", openType);

        loginApi.openLogin(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                try {
                    // A non-empty "data" object means the open id is linked to an account. The
                    // login info is saved, the stored password is cleared, the open id and type
                    // are saved, and the home tabs open. A missing or empty "data" object starts
                    // ForgetPwdFirstActivity with "from" 55 plus the open id and type, and this
                    // guide stays open. A JSON parse error shows a toast.
                    JsonHelper response = new JsonHelper(new JSONObject(resultBean.getJsonStr()));

                    JSONObject jsonObject = response.getJsonObject("data");
                    ToastUtil.show(wechatLoginView, resultBean.getInfo(), -1);
                    if (null != jsonObject && jsonObject.length() != 0) {
                        LoginUtils.saveLoginInfo(GuideNewActivity.this, jsonObject);
                        ClientApplication.getInstance().saveLoginPwd("");
                        ClientApplication.getInstance().saveOpenId(openId);
                        ClientApplication.getInstance().saveOpenType(openType);
                        startActivity(new Intent(GuideNewActivity.this, TabHomeActivity.class));
                        GuideNewActivity.this.finish();
                    } else {
                        LoginActivity.finishAfterLogin = true;
                        Intent intent = new Intent(GuideNewActivity.this, ForgetPwdFirstActivity.class);
                        intent.putExtra("from", 55);
                        intent.putExtra("openid", openId);
                        intent.putExtra("openType", openType);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(wechatLoginView, "登录失败", -1);
                }
            }

            @Override
            public void onFail(ResultBean resultBean) {
                // Shows the server's message and leaves the user on the guide.
                ToastUtil.show(wechatLoginView, resultBean.getInfo(), -1);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Detaches the pages and adapter and drops the cache and image references before asking
        // for a garbage collection.
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (pageViewCache != null) {
            pageViewCache.clear();
            pageViewCache = null;
        }
        guideImages = null;
        currentImage = null;
        System.gc();
    }

    /**
     * Builds each page the first time it is requested and returns the cached view afterwards.
     * destroyItem is empty, so a page stays attached to the pager once added.
     */
    private class GuidePagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(View container, int position) {
            View _currentPage=null;
            if (getCachedPage(position) == null) {
                // Every page but the last is a FIT_XY ImageView using the shared full-size params,
                // showing the image converted to a bitmap. It is added at child index 0 and
                // cached.
                if (position != guideImages.length - 1) {
                    currentImage = new ImageView(context);
                    currentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    currentImage.setLayoutParams(pageParams);

                    Bitmap bitmap=BitmapUtils.drawableToBitmap(getResources().getDrawable(guideImages[position]));
                    currentImage.setImageBitmap(bitmap);

                    ((ViewPager) container).addView(currentImage, 0);
                    cachePage(position, currentImage);
                    _currentPage =  currentImage;

                } else {
                    // The last page is inflated from guide_last_page with the final image. In
                    // welcome mode its join button opens the home tabs once, guarded by jumped;
                    // otherwise the button is made invisible.
                    View lastPage = LayoutInflater.from(context).inflate(
                            R.layout.guide_last_page, null);
                    ImageView lastPageImage=((ImageView)lastPage.findViewById(R.id.ivWLPLast));
                    lastPageImage.setImageBitmap(BitmapUtils
                            .drawableToBitmap(getResources()
                                    .getDrawable(guideImages[position])));

                    lastPageImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    FrameLayout join = ((FrameLayout) lastPage
                            .findViewById(R.id.flJion));
                    if (isWelcome) {

                        join.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!jumped) {
                                    startActivity(new Intent(GuideNewActivity.this,
                                            TabHomeActivity.class));
                                    finish();
                                }
                                jumped = true;
                            }
                        });
                    } else {
                        join.setVisibility(View.INVISIBLE);

                    }
                    ((ViewPager) container).addView(lastPage, 0);
                    cachePage(position, lastPage);
                    _currentPage = lastPage;

                }
            } else {
                // A cached view is returned without being added to the container again.
                _currentPage =  getCachedPage(position);
            }
            return _currentPage;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Falls back to 0 once onDestroy has nulled the image array.
            return guideImages != null ? guideImages.length : 0;
        }

    }
}
