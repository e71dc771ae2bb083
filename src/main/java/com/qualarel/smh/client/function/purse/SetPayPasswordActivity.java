/*
 * Collects a six-character payment password twice through six single-character boxes, compares the
 * two entries, and routes a match by the "from" intent extra. The result either goes to
 * SetSecurityActivity, to the server with a security answer, or to the server as a change from an
 * old password. A shared text watcher moves focus forward one box at a time, and a shared key
 * listener moves it back on delete. The fields step, firstInputDone, firstPwd and secondPwd carry
 * the round state between the watcher, the confirm button, the back key and the title bar. A
 * broadcast of ACTION_FINISH closes the screen, and the server callbacks close it by broadcasting
 * to other screens.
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
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordActivity extends BaseActivity {

    private static String logTag = "SetPayPasswordActivity";
    /**
     * Round values held in step; 0 means no round is active, which is set while leaving the
     * screen.
     */
    private static int STEP_FIRST = 1;//用于二层结构中的 第一步
    private static int STEP_SECOND = 2;//用于二层结构中的 第二步

    /**
     * Action other screens broadcast to close this one; the receiver for it is registered in
     * onResume.
     */
    public static String ACTION_FINISH = "finish";//关闭标识
    /**
     * Values expected in the "from" intent extra; each picks what happens once both entries match.
     */
    public static int FROM_SET_PAY = 3;
    public static int FROM_FIND_BY_QUESTION = 4;
    public static int FROM_CHANGE_PWD = 5;

    private WalletApi purseApi;

    private TextView tipTitle;//提示语
    private TextView tipContent;//提示内容
    private TextView sureButton;//确定按钮

    /**
     * Only one box is enabled at a time, so characters are entered strictly in order from box 0 to
     * box 5.
     */
    private EditText[] pwdBoxes = new EditText[6];//支付密码的6个输入框
    /**
     * When false, filling the sixth box stores the first password; when true, it triggers the
     * comparison.
     */
    private boolean firstInputDone = false;//第一次输入是否完成
    private int step = 0;//第几轮
    private int fromType = -1;//从哪里跳转过来

    /**
     * Trimmed contents of all six boxes joined in order, captured when the first round's sixth box
     * is filled.
     */
    private String firstPwd = "";//第一轮的密码
    private String secondPwd = "";//第二次的密码


    @Override
    public void initView() {
        setContentView(R.layout.set_pay_password);//加载布局
        TitleBar.addTitle(this, "设置支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From round two this returns to round one; from round one it finishes the
                // activity.
                if (step == STEP_SECOND) {
                    // Leaving round two also drops the stored first password, so the next complete
                    // entry is treated as a new first password.
                    step = STEP_FIRST;
                    clearPwdBoxes(pwdBoxes);
                    tipTitle.setText("请输入新的支付密码");
                    sureButton.setVisibility(View.GONE);
                    firstInputDone = false;
                    firstPwd = "";
                    return;
                }
                if (step == STEP_FIRST) {
                    // Reset before finishing so that a later back event does not run either round
                    // branch.
                    step = 0;
                    finish();
                }
            }
        });//加载标题

        tipTitle = (TextView) findViewById(R.id.tip_title);

        pwdBoxes[0] = (EditText) findViewById(R.id.ed1);
        pwdBoxes[0].setTransformationMethod(new MaskTransformation());
        // Only the first box starts enabled; the watcher enables each later box as the previous
        // one is filled.
        pwdBoxes[0].setEnabled(true);
        pwdBoxes[1] = (EditText) findViewById(R.id.ed2);
        pwdBoxes[1].setTransformationMethod(new MaskTransformation());
        pwdBoxes[1].setEnabled(false);
        pwdBoxes[2] = (EditText) findViewById(R.id.ed3);
        pwdBoxes[2].setTransformationMethod(new MaskTransformation());
        pwdBoxes[2].setEnabled(false);
        pwdBoxes[3] = (EditText) findViewById(R.id.ed4);
        pwdBoxes[3].setTransformationMethod(new MaskTransformation());
        pwdBoxes[3].setEnabled(false);
        pwdBoxes[4] = (EditText) findViewById(R.id.ed5);
        pwdBoxes[4].setTransformationMethod(new MaskTransformation());
        pwdBoxes[4].setEnabled(false);
        pwdBoxes[5] = (EditText) findViewById(R.id.ed6);
        pwdBoxes[5].setTransformationMethod(new MaskTransformation());
        pwdBoxes[5].setEnabled(false);
        tipContent = (TextView) findViewById(R.id.tip_con);

        sureButton = (TextView) findViewById(R.id.sure);
    }

    @Override
    public void initData() {
        // The service created here serves both setPwdByQuestion and changePwd.
        purseApi=ServiceFactory.createService(WalletApi.class);
        step = STEP_FIRST;
        // Defaults to -1 when the extra is missing; then a matching pair triggers none of the
        // three branches.
        fromType = getIntent().getIntExtra("from", -1);
        //重置下一步按钮
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH);
        // Registered on every resume; it is removed in onDestroy, or by the receiver itself when
        // the action arrives.
        registerReceiver(finishReceiver, intentFilter);
    }
    @Override
    public void initListener() {
        for (int i = 0; i < pwdBoxes.length; i++) {
            pwdBoxes[i].addTextChangedListener(textWatcher);
            pwdBoxes[i].setOnKeyListener(keyListener);
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the check the watcher runs when round two's sixth box is filled: both
                // strings must be non-empty, six characters long and equal.
                secondPwd = getPwdText(pwdBoxes);
                LogUtil.debug(logTag, "firstPwd=***,secondPwd=***");
                if (firstPwd == null || "".equals(firstPwd) || secondPwd == null || "".equals(secondPwd)) {
                    ToastUtil.show(sureButton, "输入有误", -1);
                } else {
                    // Length can fall below 6 because each box is trimmed; boxes "1","2","
                    // ","4","5","6" give "12456", which is rejected.
                    if (firstPwd.length() == 6 && secondPwd.length() == 6) {
                        if (firstPwd.equals(secondPwd)) {
                            //一致,将密码传递到设置密保
                            if (fromType == FROM_SET_PAY) {
                                Intent intent = new Intent(SetPayPasswordActivity.this, SetSecurityActivity.class);
                                intent.putExtra("from", SetSecurityActivity.MODE_NEW_PASSWORD);
                                intent.putExtra("pwd", secondPwd);

                                //重置控件与密码
                                step = STEP_FIRST;
                                clearPwdBoxes(pwdBoxes);
                                firstInputDone = false;
                                firstPwd = "";
                                tipTitle.setText("请输入新的支付密码");
                                sureButton.setVisibility(View.GONE);

                                startActivity(intent);
                            }
                            if (fromType == FROM_FIND_BY_QUESTION) {
                                String qid = getIntent().getStringExtra("qid");
                                String answer = getIntent().getStringExtra("answer");
                                setPwdByQuestion(secondPwd, qid, answer);
                            }
                            // The old password comes from the "oldPwd" extra and is encoded along
                            // with the new one in changePwd.
                            if (fromType == FROM_CHANGE_PWD) {

                                String oldPwd = getIntent().getStringExtra("oldPwd");
                                changePwd(oldPwd, secondPwd);
                            }
                        } else {
                            //不一致,重新输入
                            ToastUtil.show(sureButton, "输入不一致,请重新输入", -1);
                            // The first password is kept but firstInputDone is cleared, so the
                            // next complete entry overwrites firstPwd as a new first round.
                            clearPwdBoxes(pwdBoxes);
                            tipTitle.setText("请输入新的支付密码");
                            sureButton.setVisibility(View.GONE);
                            firstInputDone = false;
                        }
                    } else {
                        ToastUtil.show(sureButton, "输入有误", -1);
                    }
                }

            }
        });

    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All six boxes share this watcher, so the changed box is found by matching the
            // focused view's id; this relies on the edited box holding focus.
            int currentId = getWindow().getCurrentFocus().getId();
            // Empty text is ignored, which covers both clearPwdBoxes and the key listener clearing
            // boxes; only a newly typed character moves focus forward.
            if (s.toString().trim().length() > 0) {
                for (int i = 0; i < pwdBoxes.length; i++) {
                    if (pwdBoxes[i].getId() == currentId) {
                        final int nextIndex = i + 1;
                        if (nextIndex != pwdBoxes.length) {
                            // Posting with no delay runs the focus change after this text-change
                            // callback returns, rather than inside it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pwdBoxes[nextIndex].setEnabled(true);
                                    pwdBoxes[nextIndex].requestFocus();
                                    showKeyboard(pwdBoxes[nextIndex]);
                                    if (nextIndex >= 1) {
                                        // The box just filled is disabled, so only the new current
                                        // box accepts input.
                                        pwdBoxes[nextIndex - 1].setEnabled(false);
                                    }
                                }
                            }, 0);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 0);
                            // Reached only when the last box (index 5) is filled.
                            if (!firstInputDone) {
                                //第一次输入完成
                                step = STEP_SECOND;
                                sureButton.setVisibility(View.GONE);
                                firstInputDone = true;
                                // Read before clearPwdBoxes empties the boxes; the confirmation
                                // round then starts again at box 0.
                                firstPwd = getPwdText(pwdBoxes);
                                clearPwdBoxes(pwdBoxes);
                                tipTitle.setText("请输入支付确认密码");

                                // For FROM_CHANGE_PWD the button keeps its existing text.
                                if (fromType == FROM_FIND_BY_QUESTION)
                                    sureButton.setText("完成");
                                if (fromType == FROM_SET_PAY)
                                    sureButton.setText("下一步");

                            } else {
                                //第二次输入完成,直接校验并提交
                                sureButton.setEnabled(true);
                                sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_light_yellow_solid);
                                secondPwd = getPwdText(pwdBoxes);
                                LogUtil.debug(logTag, "firstPwd=***,secondPwd=***");
                                // Example: first round "123456" and second round "123456" pass all
                                // three checks; with fromType 4 the password goes to
                                // setPwdByQuestion.
                                if (firstPwd != null && !"".equals(firstPwd) && secondPwd != null && !"".equals(secondPwd)) {
                                    if (firstPwd.length() == 6 && secondPwd.length() == 6) {
                                        if (firstPwd.equals(secondPwd)) {
                                            if (fromType == FROM_SET_PAY) {
                                                Intent intent = new Intent(SetPayPasswordActivity.this, SetSecurityActivity.class);
                                                intent.putExtra("from", SetSecurityActivity.MODE_NEW_PASSWORD);
                                                intent.putExtra("pwd", secondPwd);
                                                step = STEP_FIRST;
                                                // Reset happens before startActivity, as in the
                                                // button handler, so a return to this screen begins
                                                // at round one.
                                                clearPwdBoxes(pwdBoxes);
                                                firstInputDone = false;
                                                firstPwd = "";
                                                tipTitle.setText("请输入新的支付密码");
                                                sureButton.setVisibility(View.GONE);
                                                startActivity(intent);
                                            }
                                            if (fromType == FROM_FIND_BY_QUESTION) {
                                                String qid = getIntent().getStringExtra("qid");
                                                String answer = getIntent().getStringExtra("answer");
                                                setPwdByQuestion(secondPwd, qid, answer);
                                            }
                                            if (fromType == FROM_CHANGE_PWD) {
                                                String oldPwd = getIntent().getStringExtra("oldPwd");
                                                changePwd(oldPwd, secondPwd);
                                            }
                                        } else {
                                            ToastUtil.show(sureButton, "输入不一致,请重新输入", -1);
                                            // Same recovery as the button handler: firstPwd is
                                            // left as is, but the next full entry replaces it
                                            // because firstInputDone is now false.
                                            clearPwdBoxes(pwdBoxes);
                                            tipTitle.setText("请输入新的支付密码");
                                            sureButton.setVisibility(View.GONE);
                                            firstInputDone = false;
                                        }
                                    } else {
                                        ToastUtil.show(sureButton, "输入有误", -1);
                                    }
                                } else {
                                    ToastUtil.show(sureButton, "输入有误", -1);
                                }

                            }
                        }
                    }
                }
            }
        }

    };


    /**
     * 清空密码输入框
     */
    private void clearPwdBoxes(EditText[] editTexts) {
        // Setting empty text fires the shared watcher, which ignores empty content, so clearing
        // does not move focus.
        for (EditText box : editTexts) {
            box.setText("");
        }
        // Box 0 becomes the entry point again and box 5, the one left enabled after all six are
        // filled, is disabled.
        editTexts[0].setEnabled(true);
        editTexts[0].requestFocus();
        editTexts[5].setEnabled(false);

        // The confirm button is disabled until a second round is complete again.
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
    }


    /**
     * 获取密码编辑框的内容
     */
    private String getPwdText(EditText[] editTexts) {
        // Joins the trimmed text of each box in array order; six single-character boxes give a
        // six-character string.
        String pwd = "";
        for (EditText editText : editTexts) {
            pwd = pwd + editText.getText().toString().trim();
        }
        return pwd;
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered when the finish action was received.
        }
    }

    /**
     * Used only to post the focus-moving runnables; no messages are handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title bar's back action: in round two the event is consumed and the screen
        // returns to round one; in round one default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (step == STEP_SECOND) {
                step = STEP_FIRST;
                clearPwdBoxes(pwdBoxes);
                tipTitle.setText("请输入新的支付密码");
                sureButton.setVisibility(View.GONE);
                firstInputDone = false;
                firstPwd = "";
                return true;
            }
            if (step == STEP_FIRST) {
                step = 0;
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean is = false;
            // Only the key-down of delete is handled; returning true consumes it so the box's own
            // deletion does not also run.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                for (int i = 0; i < pwdBoxes.length; i++) {
                    if (pwdBoxes[i].getId() == v.getId()) {
                        if (i >= 1) {
                            // A filled last box is just cleared and focus stays there, since
                            // typing does not move past box 5; the confirm button is disabled
                            // because the entry is now incomplete.
                            if (i == 5 && !pwdBoxes[i].getText().toString().equals("")) {
                                pwdBoxes[i].setText("");
                                sureButton.setEnabled(false);//将确定按钮置为灰色
                                sureButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);
                            } else {
                                // Otherwise the current box is usually empty, so the previous
                                // box's character is removed and focus moves back to it. Example:
                                // focus on empty box 3, delete clears box 2 and makes it the only
                                // enabled box.
                                pwdBoxes[i].setText("");
                                pwdBoxes[i - 1].setText("");
                                pwdBoxes[i - 1].setEnabled(true);
                                pwdBoxes[i - 1].requestFocus();
                                pwdBoxes[i].setEnabled(false);
                            }
                        } else {
                            // Box 0 has no previous box, so only its own text is cleared.
                            pwdBoxes[i].setText("");
                        }
                        break;
                    }
                }
                is = true;
            }
            return is;
        }
    };

    /**
     * Closes SetSecurityActivity, if it is listening, through its finish broadcast, then finishes
     * this screen.
     */
    public void finishWithSecurityBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SetSecurityActivity.FINISH_ACTION);
        sendBroadcast(intent);
        finish();
    }
    /**
     * Closes VerificationPwdActivity, if it is listening, through its finish broadcast, then
     * finishes this screen.
     */
    public void finishWithVerificationBroadcast() {
        Intent intent = new Intent();
        intent.setAction(VerificationPwdActivity.ACTION_FINISH);
        sendBroadcast(intent);
        finish();
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering here means the later unregister in onDestroy throws
            // IllegalArgumentException, which is caught there; the context is the activity that
            // registered the receiver.
            unregisterReceiver(this);
            ((Activity) context).finish();
        }
    };

    /**
     * 通过密保修改支付密码
     */
    public void setPwdByQuestion(String password, String qid, String answer) {
        LogUtil.debug(logTag, "请求参数password=***,qid=" + qid + ",answer=***");

        Map<String, String> params = new HashMap<>();
        // The user id comes from the stored login info; type "6" marks this request as the
        // security-question path.
        params.put("id", ClientApplication.getInstance().loadLoginInfo().id);
        params.put("type", "6");
        params.put("answer", answer);
        // The password is encoded only when present; an empty value sends the request without a
        // password field.
        if (password != null && !"".equals(password)) {
            params.put("password", PasswordEncoder.encode(password));
        }
        params.put("qid", qid);
        // The dialog callback is created with this activity and true; onSuccess and onFail receive
        // the parsed ResultBean.
        purseApi.setPaymentPassword(params).enqueue(new DialogCallback<ResultBean>(this,true) {
            @Override
            public void onSuccess(ResultBean bean) {
                // The finish and broadcast are posted to the UI thread before this screen closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithSecurityBroadcast();
                    }
                });

            }

            @Override
            public void onFail(ResultBean bean) {
                try {
                    // The server's "info" field is shown; for a body that is not JSON a general
                    // message is shown.
                    String info=new JsonHelper(new JSONObject(bean.getJsonStr())).getString("info");
                    ToastUtil.show(SetPayPasswordActivity.this.sureButton, info, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(SetPayPasswordActivity.this.sureButton, "设置失败,请重试", -1);
                }
            }
        });
    }

    public void changePwd(String oldPwd, String newPwd) {
        LogUtil.debug(logTag, "请求参数oldPsw=***,newPsw=***");

        Map<String, String> params = new HashMap<>();
        // Type "2" marks a change from an old password; both old and new passwords are encoded
        // before sending.
        params.put("id", ClientApplication.getInstance().loadLoginInfo().id);
        params.put("password", PasswordEncoder.encode(newPwd));
        params.put("oldpwd", PasswordEncoder.encode(oldPwd));
        params.put("type", "2");
        purseApi.setPaymentPassword(params).enqueue(new DialogCallback<ResultBean>(this,true) {
            @Override
            public void onSuccess(ResultBean bean) {

                finishWithVerificationBroadcast();
            }

            @Override
            public void onFail(ResultBean bean) {
                try {
                    String info=new JsonHelper(new JSONObject(bean.getJsonStr())).getString("info");
                    ToastUtil.show(SetPayPasswordActivity.this.sureButton, info, -1);
                    // A failure with a readable "info" field still closes this screen and the
                    // verification screen after showing the message; only a body that is not JSON
                    // leaves the screen open.
                    finishWithVerificationBroadcast();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(SetPayPasswordActivity.this.sureButton, "设置失败,请重试", -1);
                }
            }
        });
    }

}
