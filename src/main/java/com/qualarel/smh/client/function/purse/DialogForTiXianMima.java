/*
 * Collects a six-character withdrawal password, one character per masked box, and submits a
 * withdrawal to the selected bank card for the amount passed in the "yuan" extra. On create, the
 * boxes are found, the amount is read, the user's cards are requested and the listeners are
 * attached. The text watcher moves enabled state and focus forward as each box fills, and the key
 * listener moves them back on delete. Filling the sixth box joins the boxes and calls
 * submitWithdraw with the card at selectedIndex. That index comes from the default card found
 * while loading, or from the position the bank-list picker returns. In the failure callback, the
 * server status picks between a toast, a forgot-password prompt and a re-entry prompt, and every
 * branch finishes the screen.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purse.beans.MyBankCard;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.MaskTransformation;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogForTiXianMima extends FragmentActivity {
    /**
     * The six password boxes in entry order. Both listeners find the box that fired by matching
     * view ids against this array, so its order also sets the order of characters in the submitted
     * password.
     */
    private  EditText[] pwdBoxes =new EditText[6];
    /**
     * Index into bankCards of the card to withdraw to. It is set to the default card's position
     * while loading and to the picker's returned position; it stays 0 when no card is flagged
     * default.
     */
    private int selectedIndex;
    private WalletApi purseApi;
    private ImageView closeButton;
    private TextView bankText;

    /**
     * Amount shown with the yuan suffix, sent as the amount field, and passed on when the screen
     * reopens itself for another password try.
     */
    private String amountYuan="0";
    private TextView mtText;
    /**
     * Stays null until the card request succeeds; the picker click and the submit step both return
     * early while it is null or empty.
     */
    private ArrayList<MyBankCard> bankCards =null;
    /**
     * Replaced by an empty card at the start of each load, so an empty bank account on it after
     * parsing means no entry had isdefault "1".
     */
    private MyBankCard defaultCard=null;

    /**
     * Order matters: setupView finds bankText and the boxes, which bindListeners and the card
     * callback then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        initData();
        bindListeners();
    }

    public void setupView(){
        setContentView(R.layout.dialog_for_tixian_mima);
        findViews();
    }

    /**
     * The card label is filled in later, when the request started by loadBankCards returns.
     */
    public void initData(){
        purseApi = ServiceFactory.createService(WalletApi.class);
        closeButton =(ImageView)findViewById(R.id.close);
        mtText =(TextView)findViewById(R.id.mt);
        amountYuan= getIntent().getStringExtra("yuan");
        mtText.setText(amountYuan+"元");
        loadBankCards();
    }
    public void bindListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindPwdBoxes();
        // Opens the card picker with the loaded list under request code 12, which onActivityResult
        // matches; taps before the cards arrive do nothing.
        bankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bankCards ==null || bankCards.size()==0){
                    return;
                }
                Intent intent = new Intent();
                LogUtil.log("DialogForTiXianMima",bankCards.toString());
                intent.putParcelableArrayListExtra("bank",bankCards);
                intent.setClass(DialogForTiXianMima.this, DialogForBankList.class);
                startActivityForResult(intent,12);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a position in the same list it was given, defaulting to 0 when the
        // extra is missing. The label keeps the last four account digits, e.g. account 6222001234
        // has length 10, so substring(6, 10) gives 1234.
        if(requestCode==12 && resultCode ==RESULT_OK){
            selectedIndex = data.getIntExtra("position",0);
            bankText.setText(bankCards.get(selectedIndex).getBankName()+"(尾号"+bankCards.get(selectedIndex).getBankAccount().substring(bankCards.get(selectedIndex).getBankAccount().length()-4,bankCards.get(selectedIndex).getBankAccount().length())+")");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One shared watcher and one shared key listener serve all six boxes; each callback recovers
     * the box index by id lookup.
     */
    private void bindPwdBoxes(){
        for(int i =0;i<pwdBoxes.length;i++){
            pwdBoxes[i].addTextChangedListener(textWatcher);
            pwdBoxes[i].setOnKeyListener(keyListener);
        }
    }

    /**
     * Builds the form fields for the logged-in user; the password goes in as the result of
     * PasswordEncoder.encode, not as the typed characters.
     */
    private void submitWithdraw(String pwd ,String bid,String bankaccount,String accountname ,String amount){
        Map<String ,String> map =new HashMap<>();
        map.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("amount",amount);
        map.put("password",PasswordEncoder.encode(pwd));
        map.put("bid",bid);
        map.put("bankaccount",bankaccount);
        map.put("accountname",accountname);

        purseApi.withdraw(map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                // A successful request closes the screen and hides the keyboard; finish only
                // schedules destruction, so box 5 can still be used here.
                showToast("已提交申请");
                finish();
                hideKeyboard(pwdBoxes[5]);
            }

            @Override
            public void onFail(ResultBean resultBean) {
                // The message prefers the info field parsed from the raw JSON body; if the body
                // does not parse, the helper stays null and the bean's own info is used.
                JsonHelper jsonHelper = null;
                try {
                    jsonHelper = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String info = jsonHelper != null ? jsonHelper.getString("info") : resultBean.getInfo();

                // Status "0" shows the bean's message as a toast and closes the screen.
                if("0".equals(resultBean.getStatus())){
                    showToast(resultBean.getInfo());
                    finish();
                    hideKeyboard(pwdBoxes[5]);
                }else if("2".equals(resultBean.getStatus())){
                    // Status "2" shows its prompt on WithdrawActivity.instance, not on this
                    // activity, which finishes right after. Confirming opens SetSecurityActivity
                    // in question-verification mode, and cancelling does nothing.
                    new  AccountRemindDialog(WithdrawActivity.instance, resultBean.getInfo(),"取消","忘记密码", new AccountRemindDialog.RemindListener() {
                      @Override
                      public void onConfirm() {
                        Intent intent = new Intent(DialogForTiXianMima.this,SetSecurityActivity.class);
                        intent.putExtra("from", SetSecurityActivity.MODE_VERIFY_QUESTION);
                        startActivity(intent);
                      }
                      @Override
                      public void onCancel() {

                      }
                    }). show();
                    finish();
                }else if("3".equals(resultBean.getStatus())){
                  // Status "3" shows the parsed message. Confirming starts a fresh copy of this
                  // screen with the same amount, and cancelling opens SetSecurityActivity in
                  // question-verification mode.
                  new  AccountRemindDialog(WithdrawActivity.instance,info,"忘记密码","重新输入", new AccountRemindDialog.RemindListener() {
                      @Override
                      public void onConfirm() {
                        Intent intent = new Intent(DialogForTiXianMima.this,DialogForTiXianMima.class);
                        intent.putExtra("yuan",amountYuan);
                        startActivity(intent);
                      }
                      @Override
                      public void onCancel() {
                        Intent intent = new Intent(DialogForTiXianMima.this,SetSecurityActivity.class);
                        intent.putExtra("from", SetSecurityActivity.MODE_VERIFY_QUESTION);
                        startActivity(intent);
                      }
                    }). show();
                    finish();
                }else{
                    // Any other status shows the parsed or fallback message and closes the screen
                    // without a keyboard call.
                    showToast(info);
                    finish();
                }
            }
        });
    }

    /**
     * Rebuilds bankCards from the data array. Each entry is parsed in its own try, so a card
     * missing a field is logged and skipped while the others still load.
     */
    public void loadBankCards() {
        Map<String ,String> map =new HashMap<>();
        map.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        purseApi.getMyCards(map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                try {
                    JsonHelper json = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
                    JSONArray array = json.getJSONArray("data");
                    bankCards = new ArrayList<>();
                    MyBankCard temp =null;
                    defaultCard =new MyBankCard();
                    for(int i =0;i<array.length();i++){
                        try {
                            JSONObject o = array.getJSONObject(i);
                            temp = new MyBankCard();
                            temp.setBid(o.getString("bid"));
                            temp.setCid(o.getString("cid"));
                            temp.setIcon(o.getString("icon"));
                            temp.setBankAccount(o.getString("bankaccount"));
                            temp.setBankName(o.getString("bankname"));
                            temp.setAccountName(o.getString("accountname"));
                            temp.setIsDefault(o.getString("isdefault"));
                            temp.setAddress(o.getString("address"));
                            // The default card's index is the list size before it is added, which
                            // is the slot it will take. If several cards are flagged, the last one
                            // wins.
                            if("1".equals(o.getString("isdefault"))){
                                defaultCard = temp;
                                selectedIndex =bankCards.size();
                            }
                            bankCards.add(temp);
                        }catch (Exception e){
                            LogUtil.log("DialogForTiXianMima","解析数据异常e="+e);
                        }
                    }
                    // The label is set only when a default card with a non-empty account was
                    // found; otherwise it keeps its layout text. substring(length-4) keeps the
                    // last four digits.
                    if(defaultCard.getBankAccount()!=null && !"".equals(defaultCard.getBankAccount())){
                        bankText.setText(defaultCard.getBankName()+"(尾号"+defaultCard.getBankAccount().substring(defaultCard.getBankAccount().length()-4)+")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean resultBean) {
                showToast(resultBean.getInfo());
            }
        });
    }

    /**
     * Only the first box starts enabled, and every box masks its text. The keyboard is requested
     * at once and again 300 ms later through scheduleSoftInput.
     */
    private void findViews(){
        bankText =(TextView) findViewById(R.id.bank);
        pwdBoxes[0] =(EditText) findViewById(R.id.ed1);
        pwdBoxes[0].setTransformationMethod(new MaskTransformation());
        showKeyboard(pwdBoxes[0]);
        scheduleSoftInput(pwdBoxes[0], "1");
        pwdBoxes[1] =(EditText) findViewById(R.id.ed2);
        pwdBoxes[1].setEnabled(false);
        pwdBoxes[1].setTransformationMethod(new MaskTransformation());
        pwdBoxes[2] =(EditText) findViewById(R.id.ed3);
        pwdBoxes[2].setEnabled(false);
        pwdBoxes[2].setTransformationMethod(new MaskTransformation());
        pwdBoxes[3] =(EditText) findViewById(R.id.ed4);
        pwdBoxes[3].setEnabled(false);
        pwdBoxes[3].setTransformationMethod(new MaskTransformation());
        pwdBoxes[4] =(EditText) findViewById(R.id.ed5);
        pwdBoxes[4].setEnabled(false);
        pwdBoxes[4].setTransformationMethod(new MaskTransformation());
        pwdBoxes[5] =(EditText) findViewById(R.id.ed6);
        pwdBoxes[5].setEnabled(false);
        pwdBoxes[5].setTransformationMethod(new MaskTransformation());

    }


    /**
     * On delete key-down, a non-empty last box is only cleared. In any other box after the first,
     * that box and the previous one are cleared, and enabled state and focus move back one; the
     * first box is just cleared. Delete key-down is consumed, and other keys pass through.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            //特别处理一下退格键的处理
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                for(int i =0;i<pwdBoxes.length;i++){
                    if (pwdBoxes[i].getId() == v.getId()){
                        if (i >= 1) {
                            if (i == 5 && !pwdBoxes[i].getText().toString().equals("")) {
                                pwdBoxes[i].setText("");
                            } else {
                                pwdBoxes[i].setText("");
                                pwdBoxes[i - 1].setText("");
                                pwdBoxes[i - 1].setEnabled(true);
                                pwdBoxes[i - 1].requestFocus();
                                pwdBoxes[i].setEnabled(false);
                            }

                        } else {
                            //如果是第一个输入框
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
     * Advances on every non-blank entry: the focused box is found by id, then on the UI thread the
     * next box is enabled and focused and the filled one is disabled. The sixth box triggers
     * submission instead. Blank text, as set by the delete handling, never advances.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the window's focused view rather than the edited Editable, so it depends on
            // focus sitting on the box that changed.
            int etId = getWindow().getCurrentFocus().getId();
            //如果是删除一个字符，不发送
            if (s.toString().trim().length() > 0) {
                for (int i = 0; i < pwdBoxes.length; i++) {
                    if (pwdBoxes[i].getId() == etId) {
                        final int nextIndex = i + 1;
                        if (nextIndex != pwdBoxes.length) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pwdBoxes[nextIndex].setEnabled(true);
                                    pwdBoxes[nextIndex].requestFocus();
                                    showKeyboard(pwdBoxes[nextIndex]);
                                    if (nextIndex >= 1) {
                                        pwdBoxes[nextIndex - 1].setEnabled(false);
                                    }
                                }
                            });
                        } else {
                            // Joins boxes 0 to 5 in order, e.g. boxes holding 1, 2, 3, 4, 5 and 6
                            // give "123456".
                            String value = "";
                            for (int j = 0; j < pwdBoxes.length; j++) {
                                value += pwdBoxes[j].getText().toString();
                            }
                            LogUtil.log("DialogForTiXianMima", "input is success");

                            // Without loaded cards nothing is submitted and the keyboard stays up.
                            if(bankCards ==null ||bankCards.size()==0){
                                return;
                            }
                            submitWithdraw(
                                value,
                                    bankCards.get(selectedIndex).getBid(),
                                    bankCards.get(selectedIndex).getBankAccount(),
                                    bankCards.get(selectedIndex).getAccountName(),
                                amountYuan
                            );
                            hideKeyboard(pwdBoxes[5]);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Posts to the UI thread so network callbacks can call it; the toast is centred on screen.
     */
    private void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(DialogForTiXianMima.this,msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });

    }

    private void showKeyboard(EditText et)
    {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        imm.showSoftInput(et, 0);
    }
    /**
     * Hides the keyboard only while the input method manager reports active, using the box's
     * application window token.
     */
    public  void hideKeyboard(EditText et)
    {
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm.isActive()){
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken() , 0);
        }
    }

    /**
     * Runs once after 300 ms on a Timer thread and cancels the timer so its thread ends. "1"
     * forces the keyboard open for the box; any other value hides it.
     */
    public static void scheduleSoftInput(final EditText et, final String time) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (time.equals("1")) {
                    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
            }
        },300);

    }
}
