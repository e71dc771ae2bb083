/*
 * Verifies the user's six-digit payment password, then sends them on to the screen that needed the
 * check. Six single-character boxes form one input: the shared inputWatcher moves focus forward
 * and the shared keyListener handles deletes, enabling only the box being typed into. Filling the
 * sixth box calls verifyPassword at once, and the confirm button calls it again. A successful
 * server check branches on the "from" extra. A failure shows a toast, or a dialog that leads to
 * SetSecurityActivity in question-verify mode. A receiver listening for ACTION_FINISH, tracked by
 * finishReceiverRegistered, closes the screen.
 */
package com.qualarel.smh.client.function.purse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.MaskTransformation;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证支付密码
 */
public class VerificationPwdActivity extends BaseActivity {
    private static String TAG = VerificationPwdActivity.class.getSimpleName();
    //六位支付密码输入框
    private EditText[] passwordEdits = new EditText[6];
    private TextView sureButton;
    private WalletApi purseApi;
    //验证身份用途
    private int from = 0;
    public static String ACTION_FINISH = "finish";
    public static int FROM_SET_PAY = 1;
    public static int FROM_BIND = 2;
    public static int FROM_BIND_LIST = 3;
    public static int FROM_BANK_DETAIL = 4;

    /**
     * Guards against registering twice across repeated onResume calls and against unregistering a
     * receiver that onReceive already removed.
     */
    private boolean finishReceiverRegistered = false;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            finishReceiverRegistered = false;
            ((Activity) context).finish();
        }
    };

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_verification_pwd);
        TitleBar.addTitle(this, "修改支付密码");

        passwordEdits[0] = (EditText) findViewById(R.id.ed1);
        passwordEdits[0].setTransformationMethod(new MaskTransformation());
        passwordEdits[0].setEnabled(true);
        passwordEdits[1] = (EditText) findViewById(R.id.ed2);
        passwordEdits[1].setTransformationMethod(new MaskTransformation());
        passwordEdits[1].setEnabled(false);
        passwordEdits[2] = (EditText) findViewById(R.id.ed3);
        passwordEdits[2].setTransformationMethod(new MaskTransformation());
        passwordEdits[2].setEnabled(false);
        passwordEdits[3] = (EditText) findViewById(R.id.ed4);
        passwordEdits[3].setTransformationMethod(new MaskTransformation());
        passwordEdits[3].setEnabled(false);
        passwordEdits[4] = (EditText) findViewById(R.id.ed5);
        passwordEdits[4].setTransformationMethod(new MaskTransformation());
        passwordEdits[4].setEnabled(false);
        passwordEdits[5] = (EditText) findViewById(R.id.ed6);
        passwordEdits[5].setTransformationMethod(new MaskTransformation());
        passwordEdits[5].setEnabled(false);

        sureButton = (TextView) findViewById(R.id.sure);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {


        purseApi = ServiceFactory.createService(WalletApi.class);
        from = getIntent().getIntExtra("from", 0);
        // Every purpose except changing the password, including the default 0, shows the "验证支付密码"
        // title instead.
        if (from != FROM_SET_PAY) {
            // TitleBar gives the title text the id 5.
            TextView tv = (TextView) findViewById(5);
            tv.setText("验证支付密码");
        }
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
    }

    /**
     * 添加监听器
     */
    @Override
    public void initListener() {

        for (int i = 0; i < passwordEdits.length; i++) {
            passwordEdits[i].addTextChangedListener(inputWatcher);
            passwordEdits[i].setOnKeyListener(keyListener);
        }
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyPassword(joinPasswordText(passwordEdits));
            }
        });
    }

    /**
     * handleMessage is empty; the handler is only used to post Runnables to the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    //输入框监听
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is shared by all six boxes, so it finds the edited box through the
            // focused view's id. This relies on the edited box holding focus.
            int focusId = VerificationPwdActivity.this.getWindow().getCurrentFocus().getId();
            // A deletion or a whitespace-only entry does not advance. This is also why
            // clearPasswordInputs can empty the boxes without triggering moves.
            if (s.toString().trim().length() > 0) {
                for (int i = 0; i < passwordEdits.length; i++) {
                    if (passwordEdits[i].getId() == focusId) {
                        final int next = i + 1;

                        // Typing into box i (0 to 4) moves on to i + 1. For example, a digit in
                        // box 2 enables box 3, focuses it, shows the keyboard and disables box 2.
                        // Posting the move defers it until the current text-change callback has
                        // returned.
                        if (next != passwordEdits.length) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    passwordEdits[next].setEnabled(true);
                                    passwordEdits[next].requestFocus();
                                    showKeyboard(passwordEdits[next]);
                                    if (next >= 1)
                                        passwordEdits[next - 1].setEnabled(false);
                                }
                            }, 0);

                        } else {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                }
                            }, 0);
                            // The sixth digit completes the entry, so the button is enabled and
                            // verification starts without a tap.
                            sureButton.setEnabled(true);
                            sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_light_yellow_solid);
                            verifyPassword(joinPasswordText(passwordEdits));
                        }
                    }
                }
            }
        }
    };

    //删除按下事件监听
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes only delete key-down events; returning true stops the default delete from
            // also running. Every other key returns false and is handled normally.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                for (int i = 0; i < passwordEdits.length; i++) {
                    if (passwordEdits[i].getId() == v.getId()) {
                        if (i >= 1) {
                            // A filled last box is cleared in place, keeping focus and disabling
                            // the button. Any other box from 1 to 5 is cleared along with the box
                            // before it, and focus moves back. For example, delete on empty box 3
                            // clears boxes 3 and 2 and focuses box 2. Box 0 is only cleared.
                            if (i == 5 && !passwordEdits[i].getText().toString().equals("")) {
                                passwordEdits[i].setText("");
                                sureButton.setEnabled(false);
                                sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
                            } else {
                                passwordEdits[i].setText("");
                                passwordEdits[i - 1].setText("");
                                passwordEdits[i - 1].setEnabled(true);
                                passwordEdits[i - 1].requestFocus();
                                passwordEdits[i].setEnabled(false);
                            }
                        } else {
                            passwordEdits[i].setText("");
                        }
                        break;
                    }
                }
                return true;
            }
            return false;
        }
    };

    private void showKeyboard(final EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /**
     * Concatenates each box's trimmed text in order, so "1","2","3","4","5","6" gives "123456";
     * empty boxes add nothing.
     */
    private String joinPasswordText(EditText[] pwdArray) {
        String pwdText = "";

        for (EditText pwd : pwdArray) {
            pwdText += pwd.getText().toString().trim();
        }
        return pwdText;
    }

    /**
     * 验证支付密码
     *
     * @param password 支付密码
     */
    public void verifyPassword(final String password) {

        LogUtil.debug(TAG, "请求参数password=***");
        Map<String, String> param = new HashMap<>();
        param.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        param.put("password", PasswordEncoder.encode(password));
        param.put("type", "1");
        purseApi.setPaymentPassword(param).enqueue(new DialogCallback<ResultBean>(VerificationPwdActivity.this, true) {
            @Override
            public void onSuccess(ResultBean data) {
                try {
                    new JsonHelper(new JSONObject(data.getJsonStr()));
                    if (from == FROM_SET_PAY) {
                        Intent intent = new Intent(VerificationPwdActivity.this, SetPayPasswordActivity.class);
                        intent.putExtra("oldPwd", password);
                        intent.putExtra("from", SetPayPasswordActivity.FROM_CHANGE_PWD);
                        startActivity(intent);
                    }
                    // The two binding purposes open the same BindCardActivity and differ only in
                    // the "from" string passed along.
                    if (from == FROM_BIND) {
                        Intent intent = new Intent(VerificationPwdActivity.this, BindCardActivity.class);
                        intent.putExtra("isBind", true);
                        intent.putExtra("from", "nofromlist");
                        startActivity(intent);
                    }
                    if (from == FROM_BIND_LIST) {
                        Intent intent = new Intent(VerificationPwdActivity.this, BindCardActivity.class);
                        intent.putExtra("isBind", true);
                        intent.putExtra("from", "fromlist");
                        startActivity(intent);
                    }
                    if (from == FROM_BANK_DETAIL) {
                        // Sets a static flag on BankDetailActivity and closes this screen.
                        BankDetailActivity.needReload = true;
                        finish();
                    }
                    // Resets the boxes after any successful check, so coming back to this screen
                    // starts again at the first box.
                    clearPasswordInputs(passwordEdits);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean data) {
                // A status of "0" gets only a toast and keeps the entered digits. Any other status
                // opens a dialog, where cancel clears the boxes and "忘记密码" opens the
                // security-question check.
                if ("0".equals(data.getStatus())) {
                    ToastUtil.showToast(sureButton, data.getInfo(), -1);
                } else {
                    new AccountRemindDialog(VerificationPwdActivity.this, data.getInfo(), "取消", "忘记密码", new AccountRemindDialog.RemindListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(VerificationPwdActivity.this, SetSecurityActivity.class);
                            intent.putExtra("from", SetSecurityActivity.MODE_VERIFY_QUESTION);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            clearPasswordInputs(passwordEdits);
                        }
                    }).show();
                }
            }
        });
    }

    //清空密码输入框
    private void clearPasswordInputs(EditText[] pwdArray) {
        for (EditText pwd : pwdArray) {
            pwd.setText("");
        }
        // Expects at least six boxes. Box 0 is re-enabled for new input and the last box is
        // disabled, since after a full entry it was the only one enabled.
        pwdArray[0].setEnabled(true);
        pwdArray[0].requestFocus();
        pwdArray[5].setEnabled(false);
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered once and removed when a broadcast arrives or the screen is
        // destroyed.
        filter.addAction(ACTION_FINISH);
        // onResume runs on every return to the screen, so without the flag the same receiver would
        // be registered again.
        if (!finishReceiverRegistered) {
            registerReceiver(finishReceiver, filter);
            finishReceiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when onReceive already unregistered the receiver, because unregistering it twice
        // would throw.
        if (finishReceiverRegistered) {
            unregisterReceiver(finishReceiver);
            finishReceiverRegistered = false;
        }
        super.onDestroy();
    }
}
