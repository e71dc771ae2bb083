/*
 * Lets the user set a payment-password security question and answer, or answer a stored question
 * to reset a forgotten payment password. The "from" intent extra picks the mode in initData, and
 * initListener's confirm button uses it to choose between setSecurityWithPassword and
 * verifyAnswer. Both send a map to WalletApi.setPaymentPassword and tell the operations apart by a
 * "type" field. A successful setup saves the question id into the stored login info, which the
 * verify mode later reads back. A broadcast receiver registered in onResume closes the screen when
 * a FINISH_ACTION broadcast arrives.
 */
package com.qualarel.smh.client.function.purse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.CallUtil;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.KeyboardUtil;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码保密设置
 */
public class SetSecurityActivity extends BaseActivity {

    private static String TAG = SetSecurityActivity.class.getSimpleName();
    //通过验证答案修改支付密码
    public static int MODE_VERIFY_QUESTION = 1;
    //初次设置支付密码
    public static int MODE_NEW_PASSWORD = 2;

    private TextView sureButton, problemText, starSecurityText, starAnswerText, tipText;
    private EditText answerEdit;
    private View separatorView;
    private ImageView problemSelector;
    private ProblemSelectorPopup questionPopup;
    private WalletApi purseApi;
    private int mode = -1;
    /**
     * qid is the 1-based position of the question in questions, sent as a string; it stays "2"
     * unless initData loads a stored id or setQid replaces it. password holds the payment password
     * passed in through the "pwd" extra, not the answer.
     */
    private String qid = "2", password = "";

    public static String FINISH_ACTION = "finish_security";

    //问题类型数组
    private String[] questions = {"您父亲的姓名是？", "您母亲的姓名是？", "您配偶的姓名是？",
            "您的出生地是？", "您高中班主任的姓名是？", "您初中班主任的姓名是？",
            "您小学班主任的姓名是？", "你的小学校名是？", "您父亲的生日是？",
            "您母亲的生日是？", "您配偶的生日是？"
    };

    /**
     * Unregisters itself before finishing, which is why onDestroy has to tolerate the receiver
     * already being gone.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            ((Activity) context).finish();
        }
    };

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_person_set_security);
        TitleBar.addTitle(this, "设置支付密码");

        sureButton = (TextView) findViewById(R.id.sure_security);
        problemText = (TextView) findViewById(R.id.problem);
        separatorView = (View) findViewById(R.id.separate);
        answerEdit = (EditText) findViewById(R.id.answer_ed);
        tipText = (TextView) findViewById(R.id.tip);
        starSecurityText = (TextView) findViewById(R.id.star_security);
        starAnswerText = (TextView) findViewById(R.id.star_answer);
        problemSelector = (ImageView) findViewById(R.id.problem_selector);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

        purseApi = ServiceFactory.createService(WalletApi.class);
        // Yields -1 when the extra is missing, and then neither mode branch runs, so the confirm
        // button does nothing.
        mode = getIntent().getIntExtra("from", -1);
        if (mode == MODE_NEW_PASSWORD) {
            password = getIntent().getStringExtra("pwd");
            questionPopup = new ProblemSelectorPopup(this);
            tipText.setVisibility(View.VISIBLE);

        }

        // The stored qid maps to text by subtracting one, so qid "3" shows questions[2]. A null or
        // empty qid leaves the question text as the layout set it, and "0" means no question was
        // ever saved.
        if (mode == MODE_VERIFY_QUESTION) {
            LogUtil.debug(TAG, "登入信息qid=" + ClientApplication.getInstance().loadLoginInfo().getQid());
            qid = ClientApplication.getInstance().loadLoginInfo().getQid();
            if (qid != null && !"".equals(qid)) {
                if ("0".equals(qid)) {
                    ToastUtil.show(sureButton, "没有设置过密保，请清除用户数据，重新设置支付密码！", -1);
                } else
                    problemText.setText(questions[Integer.parseInt(qid) - 1]);
            }
            // In verify mode the question is fixed, so the required-field stars, the selector
            // arrow and the tip are hidden.
            starSecurityText.setVisibility(View.GONE);
            starAnswerText.setVisibility(View.GONE);
            problemSelector.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
        // The button stays disabled until afterTextChanged sees at least one character in the
        // answer.
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
    }

    /**
     * 添加监听器
     */
    @Override
    public void initListener() {
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only one of these branches can run, because mode holds a single value. In
                // new-password mode an empty password only logs, and nothing is sent.
                if (mode == MODE_NEW_PASSWORD) {
                    if (password == null || "".equals(password)) {
                        LogUtil.debug(TAG, "支付密码为空");
                    } else
                        setSecurityWithPassword(password, qid, answerEdit.getText().toString().trim());
                }
                if (mode == MODE_VERIFY_QUESTION) {
                    verifyAnswer(qid, answerEdit.getText().toString().trim());
                }

            }
        });

        problemText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Question picking is only offered in new-password mode. A second tap on a showing
                // popup dismisses it; otherwise it drops down under separatorView and the keyboard
                // is hidden so it cannot cover the list.
                if (mode == MODE_NEW_PASSWORD) {
                    if (questionPopup == null || questionPopup.isShowing()) {
                        questionPopup.dismiss();
                    } else {
                        questionPopup.showAsDropDown(separatorView, 0, 0);
                        KeyboardUtil.hideKeyboard(problemText);
                    }
                }
            }
        });
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {

                    sureButton.setEnabled(true);
                    sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_light_yellow_solid);
                    // This only shows a toast when the length is exactly 20 and does not shorten
                    // the text; one character less or more shows nothing.
                    if (s.toString().length() == 20) {
                        ToastUtil.show(sureButton, "不能超过20个字", -1);
                    }
                } else {
                    sureButton.setEnabled(false);
                    sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
                }
            }
        });
    }

    /**
     * 密保设置
     *
     * @param passwd   支付密码
     * @param qid      密保问题编号
     * @param password 答案
     */
    public void setSecurityWithPassword(String passwd, final String qid, final String password) {
        LogUtil.debug(TAG, "请求参数password=***,qid=" + qid + ",answer=***");
        Map<String, String> param = new HashMap<>();
        param.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        param.put("type", "5");
        passwd = PasswordEncoder.encode(passwd);
        param.put("password", passwd);
        param.put("answer", password);
        param.put("qid", qid);
        purseApi.setPaymentPassword(param).enqueue(new DialogCallback<ResultBean>(SetSecurityActivity.this, true) {
            @Override
            public void onSuccess(ResultBean data) {
                try {

                    // Parsing the response body throws JSONException for invalid JSON, which skips
                    // the local save and the finish broadcast.
                    new JsonHelper(new JSONObject(data.getJsonStr()));
                    // Marks the wallet password as set and stores the chosen qid, so a later
                    // verify-mode visit shows this same question.
                    MemberModel model = ClientApplication.getInstance().loadLoginInfo();
                    model.setIsSetWalletPsw(true);
                    model.setQid(qid);
                    ClientApplication.getInstance().saveLoginInfo(model);
                    sendFinishBroadcast();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean data) {
                ToastUtil.show(sureButton, data.getInfo(), -1);
                // A failure still closes the flow; the toast carries the server's message.
                sendFinishBroadcast();
            }
        });

    }

    /**
     * 忘记密码验证答案
     *
     * @param qid 密保问题编号
     * @param asw 答案
     */
    public void verifyAnswer(final String qid, final String asw) {

        LogUtil.debug(TAG, "请求参数password=空,qid=" + qid + ",answer=***");
        Map<String, String> param = new HashMap<>();
        param.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        param.put("type", "6");
        param.put("answer", asw);
        param.put("qid", qid);
        purseApi.setPaymentPassword(param).enqueue(new DialogCallback<ResultBean>(SetSecurityActivity.this, true) {
            @Override
            public void onSuccess(ResultBean data) {
                try {
                    new JsonHelper(new JSONObject(data.getJsonStr()));
                    Intent intent = new Intent(SetSecurityActivity.this, SetPayPasswordActivity.class);
                    intent.putExtra("qid", qid);
                    // The answer is read again from the field rather than taken from asw, so an
                    // edit made while the request was pending would be passed on.
                    intent.putExtra("answer", answerEdit.getText().toString().trim());
                    intent.putExtra("from", SetPayPasswordActivity.FROM_FIND_BY_QUESTION);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean data) {
                // A failed answer offers a dialog: cancel only closes it, and confirm places a
                // call to the service number through CallUtil.
                new AccountRemindDialog(SetSecurityActivity.this, data.getInfo(), "取消", "求助客服", new AccountRemindDialog.RemindListener() {
                    @Override
                    public void onConfirm() {
                        CallUtil.call(getApplicationContext(), "4000000000");
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });
    }

    public void setProblemText(String str) {
        problemText.setText(str);
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }


    /**
     * Notifies screens listening for SetPayPasswordActivity.ACTION_FINISH, then closes this one.
     */
    public void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SetPayPasswordActivity.ACTION_FINISH);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed when a broadcast arrives or at
        // destroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ACTION);
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered by onReceive.
        }
        super.onDestroy();
    }
}
