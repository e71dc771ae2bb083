/*
 * Lets the user redeem a discount code from the recharge screen. The context captured in onAttach
 * is cast to RechargeActivity in initView, which also builds the WalletApi client that
 * submitCoupon needs. The balance label is refreshed from that activity on every resume. A tap on
 * the submit button sends the typed code through submitCoupon. Its callback stores the server's
 * texts in fields, then opens either the success dialog, whose confirm closes the activity, or the
 * failure dialog.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseLoadingFragment;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.OneButtonRemindDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值 > 优惠码
 */
public class CouponFragment extends BaseLoadingFragment {

    /**
     * Saved in onAttach so that initView can cast it later; the host must be a RechargeActivity,
     * or that cast throws.
     */
    private Context context;
    private RechargeActivity activity;

    private TextView balanceText;
    private EditText couponEdit;
    private Button submitButton;

    private WalletApi purseApi;

    /**
     * Filled by the submit callback just before a dialog is built: the info text of a successful
     * response, or the error info of a failed one.
     */
    private String message;
    /**
     * The data field of a successful response, shown first in the success dialog; it is joined to
     * an empty string there, so a null value becomes the text null.
     */
    private String successTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youhuima, container, false);

        balanceText = (TextView) view.findViewById(R.id.youhuima_balance_tv);
        couponEdit =(EditText) view.findViewById(R.id.youhuima_et);
        submitButton = (Button) view.findViewById(R.id.youhuima_recharge_bt);

        return view;
    }

    public TextView getBalanceText() {
        return balanceText;

    }

    @Override
    public void initView() {
        activity = (RechargeActivity)this.context;
        purseApi = ServiceFactory.createService(WalletApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the amount held by the host activity each time the tab resumes, so a balance
        // stored there through setAmount by another tab shows here as well.
        balanceText.setText(activity.getAmount());
    }

    @Override
    public void initData() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when the text has at least 5 characters; the length test uses the
                // untrimmed text, while the code that is sent is trimmed.
                if(!"".equals(couponEdit.getText().toString()) && couponEdit.getText().toString() != null
                        && couponEdit.getText().toString().length() >= 5){
                    submitCoupon(couponEdit.getText().toString().trim());
                }
            }
        });

        couponEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button's look changes here: gray up to 5 characters and yellow from 6
                // on, while the click handler keeps its own length check.
                if(s.length() <= 5){
                    submitButton.setBackgroundResource(R.drawable.selector_common_btn_bg_gray1);

                }else{
                    submitButton.setBackgroundResource(R.drawable.selector_common_btn_bg_light_yellow_solid);
                }
            }
        });
    }

    public void submitCoupon(String code){

        // The request body holds the code, the logged-in user's id and a fixed type of 2.
        Map<String, String> map = new HashMap<>();
        map.put("code",code);
        map.put("user_id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("type","2");

        purseApi.exchangeDiCode(map).enqueue(new DialogCallback<ResultBean>(activity,true) {
            @Override
            public void onSuccess(ResultBean response) {
                try{
                    // If parsing fails, only the stack trace is printed and no dialog is shown.
                    JsonHelper json = new JsonHelper(new JSONObject(response.getJsonStr()));

                    successTitle = json.getString("data");
                    message = json.getString("info");

                    showSuccessDialog();
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(ResultBean response) {
                // The server's error text goes in the slot where the success dialog passes its
                // title, followed by a fixed failure tip string.
                message = response.getInfo();
                showFailDialog();
            }
        });

    }

    /**
     * 提交成功
     */
    public void showSuccessDialog(){
        OneButtonRemindDialog remindDialog = new OneButtonRemindDialog(activity,
                ""+successTitle,
                message,
                getString(R.string.personal_my_dcard_youhui_confirm),
                new OneButtonRemindDialog.OneRemindListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming a successful redemption closes the host activity and leaves
                        // the recharge screen.
                        if(activity!= null){
                            activity.finish();
                        }
                    }
                });

        remindDialog.show();
    }

    /**
     * 提交失败
     */
    public void showFailDialog(){
        OneButtonRemindDialog remindDialog = new OneButtonRemindDialog(activity,
                message,
                getString(R.string.personal_my_dcard_youhui_falTip),
                getString(R.string.personal_my_dcard_youhui_confirm),
                new OneButtonRemindDialog.OneRemindListener() {
                    // Nothing runs on confirm, so the activity stays open and the code can be
                    // edited and sent again.
                    @Override
                    public void onConfirm() {
                    }
                });

        remindDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
