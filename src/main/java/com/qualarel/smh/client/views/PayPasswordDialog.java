/*
 * A payment-password dialog with six masked one-character boxes, or an error panel in their place.
 * Only one box is enabled at a time. digitWatcher moves focus forward as each box is filled and
 * backspaceListener moves it back. When the last box gets text, all six are joined and handed to
 * PasswordCallback, and the dialog closes. The forget and re-enter buttons also report to the
 * callback before dismissing, and close just hides the keyboard and dismisses.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.goods.GoodsInfo;
import com.qualarel.smh.client.utils.MaskTransformation;

import java.util.Timer;
import java.util.TimerTask;


public class PayPasswordDialog extends BaseDialog{

    public interface PasswordCallback {
        void onPasswordComplete(String password);
        void onForgetPassword();
        void onReinput();
    }


    private View rootView;
    private Context context;
    private PasswordCallback callback;


    private TextView totalText;
    private TextView amountText;

    private TextView payNameText;
    private RelativeLayout inputLayout;
    private LinearLayout errorLayout;

    private Button forgetButton;
    private Button reinputButton;
    private Button closeButton;
    private TextView errorTitle;

    /**
     * Always six boxes; the key and text listeners find the acting box by matching view ids
     * against this array.
     */
    private EditText [] pwdBoxes = new EditText[6];

    private boolean inputVisible = false;
    private boolean cancelMode = false;

    /**
     * bindViews reads inputVisible, so that flag is set first. bindOrder and bindListeners use the
     * views bindViews assigns, so they run after it. cancelMode is set after the listeners exist,
     * but they read it only at click time.
     */
    public PayPasswordDialog(Context context, GoodsInfo item, boolean showInput, String title, boolean cancelMode, PasswordCallback callback) {
        super(context);
        rootView = View.inflate(context, R.layout.pay_inputpwd_dialog, null);
        this.context = context;
        this.callback = callback;
        this.inputVisible = showInput;
        bindViews(rootView);
        bindOrder(item);
        bindListeners();

        setContentView(rootView);

        errorTitle.setText(title + "");
        this.cancelMode = cancelMode;
        // A tap outside does not close the dialog; only the buttons and a completed password do.
        setCanceledOnTouchOutside(false);

        // In cancel mode the re-enter button only dismisses and never calls onReinput; its label
        // changes to match.
        if(cancelMode){
            reinputButton.setText("取消");
        }else{
            reinputButton.setText("重新输入");
        }

        setFullWidth(false);
        setShowAtBottom(false);
    }

    private void bindViews(View rootView) {
        totalText = (TextView) rootView.findViewById(R.id.tv_orderpay_ordertotal);
        amountText = (TextView) rootView.findViewById(R.id.tv_orderpay_amount);

        payNameText = (TextView) rootView.findViewById(R.id.tv_orderpay_payname);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.rl_inputpwd);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_pwd_error);
        forgetButton = (Button) rootView.findViewById(R.id.bt_forget_pwd);
        reinputButton = (Button) rootView.findViewById(R.id.bt_reinput);
        closeButton = (Button) rootView.findViewById(R.id.bt_close);
        errorTitle = (TextView) rootView.findViewById(R.id.tv_pwderrTitle);

        // The first box starts enabled and focused. The keyboard is requested at once and again,
        // forced, 300 ms later through updateKeyboard.
        pwdBoxes[0] = (EditText) rootView.findViewById(R.id.ed1);
        pwdBoxes[0].setTransformationMethod(new MaskTransformation());

        showKeyboard(pwdBoxes[0]);
        updateKeyboard(pwdBoxes[0],"1");

        // Boxes two to six start disabled, so input can reach them only when digitWatcher or
        // backspaceListener enables them one at a time.
        pwdBoxes[1] = (EditText) rootView.findViewById(R.id.ed2);
        pwdBoxes[1].setEnabled(false);
        pwdBoxes[1].setTransformationMethod(new MaskTransformation());
        pwdBoxes[2] = (EditText) rootView.findViewById(R.id.ed3);
        pwdBoxes[2].setEnabled(false);
        pwdBoxes[2].setTransformationMethod(new MaskTransformation());
        pwdBoxes[3] = (EditText) rootView.findViewById(R.id.ed4);
        pwdBoxes[3].setEnabled(false);
        pwdBoxes[3].setTransformationMethod(new MaskTransformation());
        pwdBoxes[4] = (EditText) rootView.findViewById(R.id.ed5);
        pwdBoxes[4].setEnabled(false);
        pwdBoxes[4].setTransformationMethod(new MaskTransformation());
        pwdBoxes[5] = (EditText) rootView.findViewById(R.id.ed6);
        pwdBoxes[5].setEnabled(false);
        pwdBoxes[5].setTransformationMethod(new MaskTransformation());

        // showInput chooses between the password boxes and the error panel that holds the title
        // and buttons; exactly one of the two is visible.
        if(inputVisible){
            inputLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }else{
            inputLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindOrder(GoodsInfo item) {
        // A null item leaves the layout's default texts in place.
        if(item != null){
            totalText.setText("￥" + item.getMarketPrice());
            amountText.setText("零钱(￥"+item.getBrandName()+")");
            payNameText.setText("使用零钱支付");
        }
    }

    private void bindListeners(){

        // One shared watcher and one shared key listener serve all six boxes; each works out which
        // box is acting by its id.
        for (int i = 0;i < pwdBoxes.length;i++){
            pwdBoxes[i].addTextChangedListener(digitWatcher);
            pwdBoxes[i].setOnKeyListener(backspaceListener);
        }

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the tap does nothing and the dialog stays open; the same
                // holds for the re-enter button outside cancel mode.
                if(callback != null){
                    callback.onForgetPassword();
                    dismiss();
                }
            }
        });

        reinputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelMode){
                    dismiss();
                }else{
                    if(callback != null){
                        callback.onReinput();
                        dismiss();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });

    }
    @Override
    protected View getContentView() {
        return rootView;
    }

    private void showKeyboard(EditText ed) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(ed, 0);
    }

    public void hideKeyboard(EditText ed) {
        InputMethodManager imm = (InputMethodManager) ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Backspace on box 0 just clears it. On the last box with text, it clears that box and keeps
     * focus there. Otherwise it clears this box and the previous one, then moves focus back.
     * Example: after 1, 2, 3 are typed, focus is on the empty box 3, and backspace clears boxes 3
     * and 2 and focuses box 2, removing the "3". Every delete key-down is consumed, so the
     * platform's own deletion never also runs; other keys pass through.
     */
    View.OnKeyListener backspaceListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                for (int i = 0; i < pwdBoxes.length; i++) {
                    if (pwdBoxes[i].getId() == v.getId()) {
                        if (i >= 1) {
                            if (i == (pwdBoxes.length - 1) && (!pwdBoxes[i].getText().toString().equals(""))) {
                                pwdBoxes[i].setText("");
                            } else {
                                pwdBoxes[i].setText("");
                                pwdBoxes[i - 1].setText("");
                                pwdBoxes[i - 1].setEnabled(true);
                                pwdBoxes[i - 1].requestFocus();
                                pwdBoxes[i].setEnabled(false);
                            }
                        } else {
                            pwdBoxes[i].setText("");
                        }
                        break;
                    }
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Runs once after 300 ms on a one-shot Timer, which cancels itself inside run so its thread
     * ends. The string "1" forces the keyboard open; any other value hides it.
     */
    public static void updateKeyboard(final EditText ed, final String way) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (way.equals("1")) {
                    inputManager.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
                } else {
                    inputManager.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                }
            }
        }, 300);
    }

    TextWatcher digitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The acting box is found from the window's focused view, not from the Editable, so it
            // relies on focus having moved with enabling.
            int edId = getWindow().getCurrentFocus().getId();
            // Clearing a box with setText("") also fires this watcher, but empty or
            // whitespace-only text is ignored, so deletions never advance focus.
            if (s.toString().trim().length() > 0) {
                for (int i = 0; i < pwdBoxes.length; i++) {
                    if (pwdBoxes[i].getId() == edId) {
                        // For every box but the last: enable and focus the next one, show the
                        // keyboard for it, and disable the current one.
                        if ((i + 1) != pwdBoxes.length) {
                            pwdBoxes[i + 1].setEnabled(true);
                            pwdBoxes[i + 1].requestFocus();
                            showKeyboard(pwdBoxes[i + 1]);
                            if ((i + 1) >= 1) {
                                pwdBoxes[i].setEnabled(false);
                            }
                        } else {
                            // Joins the boxes in order; for example 1, 2, 3, 4, 5 then 6 gives
                            // "123456". With a null callback the password is dropped and the
                            // dialog stays open.
                            String psw = "";
                            for (int index = 0; index < pwdBoxes.length; index++) {
                                psw = psw + pwdBoxes[index].getText().toString();
                            }
                            if(callback != null){
                                callback.onPasswordComplete(psw);
                                hideKeyboard(pwdBoxes[pwdBoxes.length - 1]);
                                dismiss();
                            }
                        }
                    }
                }
            }
        }
    };

}
