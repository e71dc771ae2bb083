/*
 * Drives the settings screen, where each wired row opens another screen or a confirmation dialog.
 * The account, notification and feedback rows check LoginUtils.isLoggedIn first and send a
 * logged-out user to the login page instead. The cache row asks for confirmation, empties the
 * cache folder on an IO thread and reports back on the main thread with a toast. The logout text
 * asks for confirmation, then logs out and closes the screen. Views are found in initView and
 * wired in initListener, so initView has to run before initListener.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.utils.CacheUtils;
import com.qualarel.smh.client.views.BasePopupWindow;
import com.qualarel.smh.client.views.ConfirmDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;

public class SettingActivity extends BaseActivity {

    private FrameLayout accountItem;
    private FrameLayout noticeItem;
    private FrameLayout flowItem;
    private FrameLayout cacheItem;
    private FrameLayout feedbackItem;
    private FrameLayout scoreItem;
    private FrameLayout aboutItem;
    private TextView logoutText;


    /**
     * Launches this screen from any caller holding a Context, using an explicit Intent that names
     * this class.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_setup);
        accountItem = (FrameLayout) findViewById(R.id.flMyAccountSetting);
        noticeItem = (FrameLayout) findViewById(R.id.flNoticeSetting);
        flowItem = (FrameLayout) findViewById(R.id.flProvincialFlowSetting);
        cacheItem = (FrameLayout) findViewById(R.id.flPSCCacheSetting);
        feedbackItem = (FrameLayout) findViewById(R.id.flFeedbackSetting);
        scoreItem = (FrameLayout) findViewById(R.id.flScoreSetting);
        aboutItem = (FrameLayout) findViewById(R.id.flAboutSetting);
        logoutText = (TextView) findViewById(R.id.login_out);
        // The title bar's back action goes through onBackPressed, so it behaves the same as the
        // hardware back key.
        TitleBar.addTitle(this,"设置", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SettingActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

        accountItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Account settings need a signed-in user; otherwise the login page is opened and
                // the account screen is not started.
                if (LoginUtils.isLoggedIn()) {
                    startActivity(new Intent(SettingActivity.this, SettingAccountManage.class));
                } else {
                    LoginUtils.openLoginPage(SettingActivity.this);
                }
            }
        });

        noticeItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                if (LoginUtils.isLoggedIn()) {
                    startActivity(new Intent(SettingActivity.this, PersonalSettingNotice.class));
                } else {
                    LoginUtils.openLoginPage(SettingActivity.this);
                }
            }
        });

        cacheItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog is built with the title view found here; the message's listener is
                // empty, so only the confirm button does any work.
                final ConfirmDialog confirmDialog = new ConfirmDialog(SettingActivity.this, 0, findViewById(R.id.setup_title));
                confirmDialog.addMessage("确定删除所有缓存？",new BasePopupWindow.ActionListener(){
                    @Override
                    public void onAction(View v) {
                    }
                }, false );
                confirmDialog.addButton("确定", new BasePopupWindow.ActionListener() {
                    @Override
                    public void onAction(View v) {
                        // The target is the cache folder directly under the external storage root,
                        // built by appending the folder path to the root File's string form.
                        final File file = new File(Environment.getExternalStorageDirectory() + "/didiSmhCache/");
                        // Clearing is subscribed on Schedulers.io() so that file deletion stays
                        // off the UI thread, and observeOn moves the callback back to the main
                        // thread, where the toast on cacheItem can be shown.
                        Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                subscriber.onNext(CacheUtils.clearDirectory(file));
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                            @Override
                            public void call(String result) {
                                ToastUtil.show(cacheItem, "清除缓存成功", -1);
                            }
                        });
                    }
                }, 0, R.color.color_f5b617, null, false);

                // Cancel's listener is empty, so choosing it clears nothing.
                confirmDialog.addButton("取消", new BasePopupWindow.ActionListener() {
                    @Override
                    public void onAction(View v) {

                    }
                }, 0, R.color.color_f5b617,null, true);
                confirmDialog.show();
            }
        });

        // Feedback uses the same login gate as the account and notice rows.
        feedbackItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    Intent intent = new Intent(SettingActivity.this, PersonalSettingFeedback.class);
                    startActivity(intent);
                } else {
                    LoginUtils.openLoginPage(SettingActivity.this);
                }
            }
        });

        // About, like the cache row, opens without a login check.
        aboutItem.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(SettingActivity.this, PersonalSettingAbout.class));
            }
        });

        logoutText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(SettingActivity.this, 0, findViewById(R.id.setup_title));
                confirmDialog.addMessage("是否退出登录",new BasePopupWindow.ActionListener(){
                    @Override
                    public void onAction(View v) {
                    }
                }, false );
                confirmDialog.addButton("确定", new BasePopupWindow.ActionListener() {
                    @Override
                    public void onAction(View v) {
                        // Logout runs first, then onBackPressed, which here finishes the activity,
                        // and then finish is called again.
                        LoginUtils.logout(SettingActivity.this);
                        SettingActivity.this.onBackPressed();
                        SettingActivity.this.finish();
                    }
                }, 0, R.color.color_f5b617, null, false);

                confirmDialog.addButton("取消", new BasePopupWindow.ActionListener() {
                    @Override
                    public void onAction(View v) {

                    }
                }, 0, R.color.color_f5b617,null, true);
                confirmDialog.show();
            }
        });
    }


}
