/*
 * Collects a shipping address (contact name, phone, region and detail line) and either posts it to
 * the server or hands it straight back to the caller. The region comes from a picker screen
 * started with startActivityForResult, and its result fills both the address object and the area
 * text. Text watchers on the three edit fields filter or cut input and then recheck whether the
 * save button may be enabled. They share one inputGuard flag so that the setText calls they make
 * do not re-enter them. On save, the "type" extra read at startup decides the path: types 1 and 2
 * validate and call the add-address API, and type 3 returns the fields as intent extras.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.goods.AddressInfo;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.SlipButton;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAddShippingAddress extends BaseActivity implements View.OnClickListener {

    private LinearLayout selectAreaLayout;
    private TextView areaText;
    /**
     * Null until the region picker returns; each accepted result replaces it, and saveAddress
     * later fills in contact, mobile, address and the server id before returning it.
     */
    private AddressInfo address;
    private EditText nicknameEdit;
    private EditText phoneEdit;
    private EditText postalCodeEdit;
    private EditText detailEdit;
    private TextView saveButton;
    private int addressType;//1、2校验后保存到服务器,3直接把填写的地址返回
    private PurchaseApi shippingAddressApi;
    /**
     * True while no watcher is running; a watcher clears it before it may call setText on its own
     * field and restores it afterwards, so the change events fired by that setText are skipped.
     */
    private boolean inputGuard = true;
    /**
     * Sent as the "default" request parameter; mirrors the slip button and stays "0" unless the
     * user toggles it.
     */
    private String defaultFlag = "0";
    private SlipButton defaultSlipButton;
    private boolean phoneComplete = false;
    /**
     * Accepts exactly eleven digits starting with 1: "13812345678" matches, while a ten-digit
     * number or one starting with 2 does not.
     */
    public static String phonePattern="^1([0-9]{10})$";

    @Override
    public void initView() {
        setContentView(R.layout.personal_add_shipping_address);
        TitleBar.addTitle(this, getResources().getString(R.string.personal_copy_shipping_address_title),new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectAreaLayout = (LinearLayout) findViewById(R.id.personal_add_shipping_address_now_ll);
        areaText = (TextView) findViewById(R.id.personal_add_shipping_address_now_tv);
        nicknameEdit = (EditText) findViewById(R.id.personal_add_shipping_address_nickname_ed);
        phoneEdit = (EditText) findViewById(R.id.personal_add_shipping_address_phone_ed);
        postalCodeEdit = (EditText) findViewById(R.id.personal_add_shipping_address_postal_code_ed);
        detailEdit = (EditText) findViewById(R.id.personal_add_shipping_address_info_ed);
        saveButton = (TextView) findViewById(R.id.personal_add_shipping_address_save);
        defaultSlipButton = (SlipButton) findViewById(R.id.default_address_slipButton);
    }

    @Override
    public void initData() {
        shippingAddressApi = ServiceFactory.createService(PurchaseApi.class);
        // Without a "type" extra the screen behaves as type 1, validating and saving to the
        // server.
        addressType = getIntent().getIntExtra("type", 1);
        if (addressType == 2){
            saveButton.setText(getResources().getString(R.string.personal_add_shipping_address_save_use));
        }
        // Puts the cursor after any prefilled text in each field.
        nicknameEdit.setSelection(nicknameEdit.length());
        phoneEdit.setSelection(phoneEdit.length());
        detailEdit.setSelection(detailEdit.length());
        // Save starts disabled and grey; only updateSubmitState turns it on, once all four fields
        // hold text.
        saveButton.setBackgroundResource(R.drawable.supproject_choose_bg_gray_corner);
        saveButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        defaultSlipButton.setOnCheckChangeListener(new SlipButton.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean CheckState) {
                defaultFlag = CheckState ? "1" : "0";
            }
        });
        selectAreaLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The second argument picks the branch in afterTextChanged: 0 for the nickname, 1 for the
        // phone, 2 for the detail line.
        nicknameEdit.addTextChangedListener(new InputLimitWatcher(10, 0));
        phoneEdit.addTextChangedListener(new InputLimitWatcher(10, 1));
        detailEdit.addTextChangedListener(new InputLimitWatcher(10, 2));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        switch (id){
            case R.id.personal_add_shipping_address_now_ll:
                // The picker receives an empty AddressInfo under "address" and request code 0; its
                // answer arrives in onActivityResult.
                AddressInfo addressInfo = new AddressInfo();
                intent.putExtra("address",addressInfo);
                intent.setClass(this,AddManagement.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.personal_add_shipping_address_save:
                // Checks run in order (nickname 2 to 15 characters, phone pattern, detail 6 to 70
                // characters), and the first failing check shows its tip and stops the save.
                if (addressType == 1 || addressType == 2){
                    if (nicknameEdit.getText().length() < 2 || nicknameEdit.getText().length() > 15){
                        TipsToast.showTips(this,getResources().getString(R.string.personal_info_update_toast9), Toast.LENGTH_SHORT);
                    }else if (!phoneEdit.getText().toString().trim().matches(phonePattern)){
                        TipsToast.showTips(this, getResources().getString(R.string.personal_info_update_toast11), Toast.LENGTH_SHORT);
                    }else if (detailEdit.getText().length() < 6 || detailEdit.getText().length() > 70){
                        TipsToast.showTips(PersonalAddShippingAddress.this, getResources().getString(R.string.personal_info_update_toast10), Toast.LENGTH_SHORT);
                    }else {
                        saveAddress();
                    }
                } else if (addressType == 3){
                    // Type 3 makes no server call and returns the entered values directly. Town id
                    // is read from getZipCode and town name from getPostcode, the same fields
                    // onActivityResult shows and saveAddress sends.
                    saveButton.setText(getResources().getString(R.string.personal_add_shipping_address_save_use));
                    Intent intent1 = new Intent();
                    intent1.putExtra("contact",nicknameEdit.getText().toString().trim());
                    intent1.putExtra("mobile",phoneEdit.getText().toString().trim());
                    intent1.putExtra("detail",detailEdit.getText().toString().trim());
                    intent1.putExtra("province_id",address.getProviceId());
                    intent1.putExtra("city_id",address.getCityId());
                    intent1.putExtra("area_id",address.getAreaId());
                    intent1.putExtra("town_id",address.getZipCode());
                    intent1.putExtra("province_name",address.getProviceName());
                    intent1.putExtra("city_name",address.getCityName());
                    intent1.putExtra("area_name",address.getAreaName());
                    intent1.putExtra("town_name",address.getPostcode());
                    setResult(RESULT_OK,intent1);
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code keeps the current address. Code RESULT_OK carries a full
        // selection, code 1 only province and city.
        if (resultCode != RESULT_OK && resultCode != 1) {
            return;
        }
        // Cleared first; both accepted branches then replace it with the AddressInfo deserialized
        // from the result extras.
        address = new AddressInfo();
        StringBuilder stringBuilder = new StringBuilder();
        if (resultCode == RESULT_OK) {
            address = (AddressInfo) data.getSerializableExtra("backADD");
            // With province "P", city "C", area "A" and an empty postcode, the area text becomes
            // "P C A " (trailing space), which saveAddress trims.
            stringBuilder.append(address.getProviceName()+" ");
            stringBuilder.append(address.getCityName()+" ");
            stringBuilder.append(address.getAreaName()+" ");
            if (!TextUtils.isEmpty(address.getPostcode())){
                stringBuilder.append(address.getPostcode()+" ");
            }
            areaText.setText(stringBuilder);
            updateSubmitState();
        } else if (resultCode == 1) {
            // Result code 1 carries only province and city, so the area and zip fields may stay
            // null until saveAddress blanks them.
            address = (AddressInfo) data.getSerializableExtra("backADD1");
            stringBuilder.append(address.getProviceName()+" ");
            stringBuilder.append(address.getCityName()+" ");
            areaText.setText(stringBuilder);
            updateSubmitState();
        }
    }

    private void updateSubmitState() {
        // The nickname, phone and area checks trim first, but the detail check compares the raw
        // text, so a detail of only spaces counts as filled.
        if (!nicknameEdit.getText().toString().trim().equals("") && !phoneEdit.getText().toString().trim().equals("") && !detailEdit.getText().toString().equals("") && !areaText.getText().toString().trim().equals("")){
            saveButton.setBackgroundResource(R.drawable.selector_common_btn_bg_f5b617_solid);
            saveButton.setEnabled(true);
        }else {
            saveButton.setBackgroundResource(R.drawable.supproject_choose_bg_gray_corner);
            saveButton.setEnabled(false);
        }
    }

    private void saveAddress() {
        HashMap<String, String> map = new HashMap<>();
        String nickname = nicknameEdit.getText().toString().trim();
        String phoneStr = phoneEdit.getText().toString().trim();
        String detailStr = detailEdit.getText().toString().trim();
        address.setContact(nickname);
        address.setMobile(phoneStr);
        String areaStr = areaText.getText().toString().trim();
        // The stored address joins the trimmed area text and the detail with no separator, e.g. "P
        // C A" plus "Room 5" gives "P C ARoom 5", while the request below sends only the detail.
        address.setAddress(areaStr + detailStr);
        address.setDetail(detailStr);
        // When only province and city were picked, area and zip are null; blanking them makes the
        // request carry empty strings instead.
        if(address.getAreaId() == null){
            address.setAreaId("");
        }
        if(address.getZipCode() == null){
            address.setZipCode("");
        }

        // The user id comes from the login info held by the application object.
        map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("action", "add");
        // An empty id together with action "add" requests a new record rather than an edit.
        map.put("id", "");
        map.put("contact", nickname);
        map.put("mobile", phoneStr);
        map.put("address",detailStr);
        map.put("province", address.getProviceId());
        map.put("city", address.getCityId());
        map.put("area", address.getAreaId());
        map.put("town", address.getZipCode());
        map.put("default", defaultFlag);

        shippingAddressApi.addAddress(map).enqueue(new DialogCallback<ResultBean>(this,true) {
            @Override
            public void onSuccess(ResultBean response) {
                // The launching intent is reused as the result, carrying result=true and the
                // address with the id read from the response's data object. If that JSON cannot be
                // parsed, the trace is printed and the screen stays open with no result set.
                Intent intent = getIntent();
                intent.putExtra("result",true);
                try {
                    JsonHelper json = new JsonHelper(new JSONObject(response.getJsonStr()));
                    JsonHelper json1 = new JsonHelper(json.getJsonObject("data"));
                    address.setId(json1.getString("id"));
                    intent.putExtra("address",address);
                    setResult(RESULT_OK,intent);
                    TipsToast.showTips(PersonalAddShippingAddress.this,getResources().getString(R.string.personal_info_update_toast6),Toast.LENGTH_SHORT);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean response) {
                TipsToast.showTips(PersonalAddShippingAddress.this, response.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 输入字数限制
     */
    class InputLimitWatcher implements TextWatcher {
        /**
         * Stored from the constructor; the cut-off lengths applied in afterTextChanged are written
         * inline.
         */
        int maxLength;
        int field;

        public InputLimitWatcher(int max, int fi) {
            field = fi;
            maxLength = max;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each branch runs only when inputGuard is set, so the text change caused by its own
            // setText call does nothing.
            switch (field) {
                case 0:
                    if (inputGuard) {
                        inputGuard = false;
                        // After ChatEditText.filterInput, every character that is not an ASCII
                        // letter, a digit or a CJK ideograph is removed, e.g. "Ann-1 " becomes
                        // "Ann1".
                        String str = ChatEditText.filterInput(nicknameEdit.getText().toString()).replaceAll(
                                "[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
                        int length = 0;
                        // The field is rewritten only when it reaches 15 characters or filtering
                        // removed something; otherwise only the button state is refreshed.
                        if(nicknameEdit.getText().length() >= 15 || str.length() != nicknameEdit.getText().toString().length()) {
                            length = nicknameEdit.getText().toString().length() - str.length();
                            // The cursor moves back by the number of removed characters: in "ab#c"
                            // with the cursor at 4, one character goes, leaving "abc" and the
                            // cursor at 3.
                            int selection = nicknameEdit.getSelectionStart() - length;
                            if (nicknameEdit.getText().length() >= 15) {
                                // Only a filtered text of 15 or more is cut to 15 and shows the
                                // length tip; a shorter filtered text is written back as it is.
                                if (str.length() >= 15) {
                                    str = str.substring(0, 15);
                                    // Clamps the cursor so setSelection stays within the shortened
                                    // text.
                                    if (selection > str.length()) {
                                        selection = str.length();
                                    }
                                    TipsToast.showTips(PersonalAddShippingAddress.this, getResources().getString(R.string.personal_info_update_toast9),Toast.LENGTH_SHORT);
                                }
                                nicknameEdit.setText(str);
                                nicknameEdit.setSelection(selection);
                            } else if (str.length() != nicknameEdit.getText().toString().length()) {
                                nicknameEdit.setText(str);
                                nicknameEdit.setSelection(selection);
                            }
                        }
                        updateSubmitState();
                        inputGuard = true;
                    }
                    break;
                case 1:
                    if (inputGuard) {
                        inputGuard = false;
                        // The phone branch does no filtering; it refreshes the button and records
                        // whether exactly eleven characters are present.
                        updateSubmitState();
                        if(phoneEdit.getText().toString().length() == 11){
                            phoneComplete = true;
                        }else{
                            phoneComplete = false;
                        }
                        inputGuard = true;
                    }
                    break;

                case 2:
                    if (inputGuard) {
                        inputGuard = false;
                        // Same filtering as the nickname, but the cut-off is 60 characters, inside
                        // the 6 to 70 range that the save check enforces.
                        String str = ChatEditText.filterInput(detailEdit.getText().toString())
                                .replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
                        int length = 0;
                        if(detailEdit.getText().length()>= 60 || str.length() != detailEdit.getText().toString().length()){
                            length = detailEdit.getText().toString().length() - str.length();
                            int selection = detailEdit.getSelectionStart() - length;
                            // At 60 or more raw characters the filtered text replaces the field,
                            // cut to 60 with the detail tip if it is still that long.
                            if (detailEdit.getText().length()>= 60) {
                                if (str.length() >= 60) {
                                    str = str.substring(0, 60);
                                    // Keeps the cursor at or before the end of the cut text.
                                    if (selection > str.length()) {
                                        selection = str.length();
                                    }
                                    TipsToast.showTips(PersonalAddShippingAddress.this, getResources().getString(R.string.personal_info_update_toast10),Toast.LENGTH_SHORT);
                                }
                                detailEdit.setText(str);
                                detailEdit.setSelection(selection);
                            } else if (str.length() != detailEdit.getText().toString().length()) {
                                detailEdit.setText(str);
                                detailEdit.setSelection(selection);
                            }
                        }
                        // Runs after any rewrite, so the button state reflects the filtered text.
                        updateSubmitState();
                        inputGuard = true;
                    }
                    break;
            }
        }
    }
}
