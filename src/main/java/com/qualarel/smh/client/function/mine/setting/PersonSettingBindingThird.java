/*
 * Lets the signed-in user see and add third-party account links, and opens the phone-change flow.
 * onResume reads the cached login record to mask the phone number and to mark QQ and WeChat as
 * bound. Tapping an unbound row checks that the platform client is installed and the network is
 * up, records loginType, and starts ShareSDK authorization. The listener turns each outcome into a
 * Message for AuthResultHandler, which closes the loading dialog and, on success, sends the openid
 * to the server through bindThirdParty. A successful bind writes the openid into the cached record
 * and runs refreshBindings again.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.ihengtu.xmpp.core.helper.XmppNetworkHelper;

import java.util.HashMap;

public class PersonSettingBindingThird extends BaseActivity {

    private static final String TAG = PersonSettingBindingThird.class
            .getSimpleName();

    private TextView weixinText, qqText, phoneText;

    private RelativeLayout weixinLayout, qqLayout, phoneLayout;
    private LoadingDialog loadingDialog;
    private AccountApi settingApi;
    /**
     * Set just before authorize and read later in onComplete. The server's type field ("qq" or
     * "wechat") comes from here, not from the platform name.
     */
    private String loginType = "";
    /**
     * Set only by refreshBindings from the cached login record. While true, a tap on the row shows
     * the already-bound toast instead of starting authorization.
     */
    private boolean wechatBound, qqBound;
    /**
     * Created in initView on the UI thread, so messages posted from the ShareSDK callbacks are
     * handled on that thread, where views and the dialog can be touched.
     */
    private AuthResultHandler resultHandler;

    @Override
    public void initView() {
        setContentView(R.layout.personal_setting_bindingthird);
        resultHandler = new AuthResultHandler();
        qqText = (TextView) findViewById(R.id.bindingthird_qq_text);
        weixinText = (TextView) findViewById(R.id.bindingthird_weixin_text);
        phoneText = (TextView) findViewById(R.id.bindingthird_phonenumber_text);

        phoneLayout = (RelativeLayout) findViewById(R.id.relativelayout_phonenumber);
        weixinLayout = (RelativeLayout) findViewById(R.id.relativelayout_weixin);
        qqLayout = (RelativeLayout) findViewById(R.id.relativelayout_qq);

        TitleBar.addTitle(this, "绑定第三方", new View.OnClickListener() {

            @Override
            public void onClick(View v) {//返回键
                finish();
            }
        });
    }

    @Override
    public void initData() {
        settingApi = ServiceFactory.createService(AccountApi.class);

    }

    @Override
    public void initListener() {
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No openid extra is passed, so PersonalSettingChagePhoneOne opens in
                // change-number mode with an editable field.
                Intent intent = new Intent(PersonSettingBindingThird.this,
                        PersonalSettingChagePhoneOne.class);
                startActivity(intent);
            }
        });

        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: already bound, client installed, network up. Only
                // when all three pass does loginType change and authorization begin.
                if (!qqBound) {
                    if (ShareSDK.getPlatform(PersonSettingBindingThird.this, QQ.NAME).isClientValid()) {
                        if (XmppNetworkHelper.isConnectingToInternet(PersonSettingBindingThird.this)) {
                            loginType = "qq";
                            authorize(QQ.NAME);
                        } else {
                            ToastUtil.show(qqLayout, getString(R.string.network_error), Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.show(qqLayout, getResources().getString(R.string.personal_info_update_toast4), Toast.LENGTH_SHORT);
                    }
                } else
                    ToastUtil.show(qqLayout, "已绑定", Toast.LENGTH_SHORT);
            }
        });

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the QQ row, with the WeChat client check and its own
                // not-installed message.
                if (!wechatBound) {
                    if (ShareSDK.getPlatform(PersonSettingBindingThird.this, Wechat.NAME).isClientValid()) {
                        if (XmppNetworkHelper.isConnectingToInternet(PersonSettingBindingThird.this)) {
                            loginType = "wechat";
                            authorize(Wechat.NAME);
                        } else {
                            ToastUtil.show(weixinLayout, getString(R.string.network_error), Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.show(weixinLayout, getResources().getString(R.string.personal_info_update_toast3), Toast.LENGTH_SHORT);
                    }
                } else
                    ToastUtil.show(weixinLayout, "已绑定", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a number changed in the phone flow shows up when the user
        // returns.
        refreshBindings();
    }

    private void refreshBindings() {
        // The number is masked only when it is non-empty, is not the literal text "null" and is
        // longer than ten characters. For example, "13812345678" becomes "138" + "****" + "5678".
        // Otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(ClientApplication.getInstance().loadLoginInfo().getMobile())
                && !"null".equals(ClientApplication.getInstance().loadLoginInfo().getMobile())
                && ClientApplication.getInstance().loadLoginInfo().getMobile().length() > 10) {
            phoneText.setText(ClientApplication.getInstance().loadLoginInfo().getMobile().substring(0, 3) + "****"
                    + ClientApplication.getInstance().loadLoginInfo().getMobile().substring(7));
            phoneText.setTextColor(getResources().getColor(R.color.color_999999));
        }
        String qq = ClientApplication.getInstance().loadLoginInfo().getQq();
        // A null or empty QQ id leaves the flag and the text as they were. Nothing here sets a
        // flag back to false.
        if (qq != null && !"".equals(qq)) {
            qqBound = true;
            qqText.setText(getResources().getString(R.string.didi_setting_accout_bangdin));
            qqText.setTextColor(getResources().getColor(R.color.color_999999));
        }
        String wechat = ClientApplication.getInstance().loadLoginInfo().getWechat();
        if (wechat != null && !"".equals(wechat)) {
            wechatBound = true;
            weixinText.setText(getResources().getString(R.string.didi_setting_accout_bangdin));
            weixinText.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed and released whenever the screen pauses. The auth result can
        // arrive after a pause, which is why AuthResultHandler checks for null before dismissing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void authorize(String plat) {

        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.didi_setting_accout_get));
        loadingDialog.show();
        Platform platform = ShareSDK.getPlatform(this, plat);
        platform.setPlatformActionListener(platformListener);
        // Only SinaWeibo gets single sign-on turned off. The QQ and WeChat rows never pass that
        // name, so they use the SDK's default setting.
        if (plat.equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);
        }
        platform.authorize();
    }

    private void bindThirdParty(final String openid, final String type) {

        HashMap<String, String> params = new HashMap<>();
        // Sends the cached user id and mobile, appid 1 and isbind 1, plus the platform openid and
        // the type taken from loginType.
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        params.put("appid", "1");
        params.put("mobile", ClientApplication.getInstance().loadLoginInfo().getMobile());
        params.put("type", type);
        params.put("isbind", "1");
        params.put("openid", openid);

        settingApi.bindAccount(params).enqueue(new DialogCallback<ResultBean>() {
            @Override
            public void onSuccess(ResultBean t) {
                // Stores the openid in the field that matches type and saves the record back to
                // ClientApplication. refreshBindings then shows the row as bound. A type matching
                // no branch saves the record unchanged.
                MemberModel memberModel = ClientApplication.getInstance().loadLoginInfo();
                if (type.equals("sina")) {
                    memberModel.setSina(openid);
                } else if (type.equals("qq")) {
                    memberModel.setQq(openid);
                } else if (type.equals("wechat")) {
                    memberModel.setWechat(openid);
                }
                ClientApplication.getInstance().saveLoginInfo(memberModel);
                refreshBindings();
            }

            @Override
            public void onFail(ResultBean t) {
                ToastUtil.show(phoneLayout, t.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    //　授权回调
    PlatformActionListener platformListener = new PlatformActionListener() {
        // Each callback only builds a Message whose arg1 is the outcome (0 complete, 1 cancel, 2
        // error) and passes it to resultHandler. Error and cancel put the platform name in obj for
        // the toast text.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Message message = new Message();
            message.arg1 = 2;
            message.obj = platform.getName();
            resultHandler.sendMessage(message);
        }

        @Override
        public void onComplete(Platform platform, int i,
                               HashMap<String, Object> stringObjectHashMap) {
            // For the platform named "Wechat" the id is the unionid from the platform's stored
            // data; for the others it is the stored user id. The Bundle read by case 0 carries
            // this id and loginType.
            String openid = "Wechat".equals(platform.getName()) ? platform.getDb()
                    .get("unionid") : platform.getDb().getUserId();
            Message message = new Message();
            message.arg1 = 0;
            Bundle b = new Bundle();
            b.putString("openid", openid);
            b.putString("type", loginType);
            message.setData(b);
            resultHandler.sendMessage(message);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Message message = new Message();
            message.arg1 = 1;
            message.obj = platform.getName();
            resultHandler.sendMessage(message);
        }
    };

    // 消息处理
    class AuthResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every outcome, so it never outlives the authorization
            // attempt.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            switch (msg.arg1) {
                case 0: {
                    Bundle b = msg.getData();
                    bindThirdParty(b.getString("openid"), b.getString("type"));
                    break;
                }
                case 1: {
                    // No toast is shown when getPlatformLabel returns null. For a cancel from
                    // "QQ", the toast is the cancel prefix, the QQ label and the cancel suffix.
                    if (getPlatformLabel(String.valueOf(msg.obj)) != null)
                        ToastUtil.show(weixinLayout, getString(R.string.share_cancel)
                                        + getPlatformLabel(String.valueOf(msg.obj))
                                        + getString(R.string.get_auth_cancel),
                                Toast.LENGTH_SHORT);
                    break;
                }
                case 2: {
                    if (getPlatformLabel(String.valueOf(msg.obj)) != null)
                        ToastUtil.show(weixinLayout, getPlatformLabel(String.valueOf(msg.obj))
                                + getString(R.string.get_auth_failed), Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
    }

    /**
     * Maps the SDK names "SinaWeibo", "Wechat" and "QQ" to display labels from resources; any
     * other name gives null. platName must be non-null, since equals is called on it.
     */
    public String getPlatformLabel(String platName) {
        String retStr = null;
        if (platName.equals("SinaWeibo")) {
            retStr = getResources().getString(R.string.weibo_text);
        } else if (platName.equals("Wechat")) {
            retStr = getResources().getString(R.string.wechat_text);
        } else if (platName.equals("QQ")) {
            retStr = getResources().getString(R.string.qq_text);
        }
        return retStr;
    }
}
