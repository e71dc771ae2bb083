/*
 * Lets the user edit an existing shipping address or add a new one, chosen by the "type" intent
 * extra ("5" edits, "6" adds). initView finds the views that initData and initListener then fill
 * and wire, so it has to run before both. initData copies the address from the launching intent
 * into fields and views. Text watchers, the default switch and the region picker result all end in
 * refreshSaveButton, which in edit mode enables saving only once something differs from the loaded
 * values. Saving validates in onClick, then submit and submitAddress send one map to
 * PurchaseApi.addAddress and finish with RESULT_OK on success.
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
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.SlipButton;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.HashMap;

public class PersonalEditShippingAddress extends BaseActivity implements View.OnClickListener {

    //修改地址 type = 5  添加新地址 type = 6
    private String type;
    //地址ID
    private String addressId;
    //是否默认
    private String defaultId;
    //存储收货姓名
    private String contactName;
    //手机号码
    private String mobile;
    //省份ID
    private String provinceId;
    //城市ID
    private String cityId;
    //区域ID
    private String areaId;
    //乡镇ID
    private String townId;
    //详细地址
    private String detail;
    //标示 1 默认地址  0 非默认地址
    private String defaultFlag = "0";

    private EditText nicknameEdit;
    private EditText phoneEdit;
    private EditText postalCodeEdit;
    private EditText detailEdit;
    private TextView addressText;
    private TextView saveButton;
    private LinearLayout selectAddressLayout;

    private boolean phoneValid = false;
    /**
     * Shared by all three text watchers: it is true while no watcher is running, and is cleared
     * while one rewrites its field so that the afterTextChanged fired by its own setText does
     * nothing.
     */
    private boolean ignoreTextChange = true;
    //获取数据是否默认地址
    private boolean defaultChecked = false;
    //是否选择新地址
    private boolean addressChanged = false;
    //手机检测正则表达式
    public static String phonePattern = "^1([0-9]{10})$";
    //地址对象
    private AddressInfo shippingAddress;
    //默认地址开关
    private SlipButton defaultSwitch;
    //调用接口
    private PurchaseApi addressService;

    @Override
    public void initView() {
        setContentView(R.layout.personal_edit_shipping_address);
        // Any type other than "5" or "6" adds no title and leaves the save button in its layout
        // default state.
        type = getIntent().getStringExtra("type");
        if ("5".equals(type)) {
            //编辑收货地址
            TitleBar.addTitle(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_edit_shipping_address_title), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else if ("6".equals(type)) {
            //新增收货地址
            TitleBar.addTitle(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_copy_shipping_address_title), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        selectAddressLayout = (LinearLayout) findViewById(R.id.personal_add_shipping_address_now_ll);
        addressText = (TextView) findViewById(R.id.personal_add_shipping_address_now_tv);
        nicknameEdit = (EditText) findViewById(R.id.personal_add_shipping_address_nickname_ed);
        phoneEdit = (EditText) findViewById(R.id.personal_add_shipping_address_phone_ed);
        postalCodeEdit = (EditText) findViewById(R.id.personal_add_shipping_address_postal_code_ed);
        detailEdit = (EditText) findViewById(R.id.personal_add_shipping_address_info_ed);
        saveButton = (TextView) findViewById(R.id.personal_add_shipping_address_save);
        defaultSwitch = (SlipButton) findViewById(R.id.default_address_slipButton);
    }

    @Override
    public void initData() {
        addressService = ServiceFactory.createService(PurchaseApi.class);
        addressId = getIntent().getStringExtra("id");
        defaultId = getIntent().getStringExtra("default_id");
        contactName = getIntent().getStringExtra("contact");
        mobile = getIntent().getStringExtra("mobile");
        provinceId = getIntent().getStringExtra("province_id");
        cityId = getIntent().getStringExtra("city_id");
        areaId = getIntent().getStringExtra("area_id");
        townId = getIntent().getStringExtra("town_id");
        detail = getIntent().getStringExtra("detail");

        // Requires the "default_id" extra; "1" means this address is already the default.
        defaultChecked = defaultId.equals("1") ? true : false;
        // Starting defaultFlag equal to defaultId makes refreshSaveButton see no change in the
        // default setting until the switch moves.
        defaultFlag = defaultId;
        // An address that is already default has its switch forced on and disabled, so it cannot
        // be unset here; only a non-default address can be made default.
        if (defaultChecked) {
            defaultSwitch.setCheck(true);
            defaultSwitch.invalidate();
            defaultSwitch.setEnabled(false);
        } else {
            defaultSwitch.setEnabled(true);
        }

        shippingAddress = new AddressInfo();
        shippingAddress.setProviceId(provinceId);
        shippingAddress.setCityId(cityId);
        shippingAddress.setAreaId(areaId);
        // The town ID is stored through setZipCode and the town name through setPostcode; submit
        // later sends getZipCode as the "town" value.
        shippingAddress.setZipCode(townId);
        shippingAddress.setProviceName(getIntent().getStringExtra("province_name"));
        shippingAddress.setCityName(getIntent().getStringExtra("city_name"));
        shippingAddress.setAreaName(getIntent().getStringExtra("area_name"));
        shippingAddress.setPostcode(getIntent().getStringExtra("town_name"));

        StringBuilder builder = new StringBuilder();
        // Builds the region label from the four name extras, each followed by a space, e.g. "P C A
        // T ".
        String address = getIntent().getStringExtra("province_name") + " " + getIntent().getStringExtra("city_name") + " " + getIntent().getStringExtra("area_name") + " " + getIntent().getStringExtra("town_name") + " ";
        builder.append(address);
        addressText.setText(builder);
        nicknameEdit.setText(getIntent().getStringExtra("contact"));
        phoneEdit.setText(getIntent().getStringExtra("mobile"));
        detailEdit.setText(getIntent().getStringExtra("detail"));
        // Moves each cursor to the end of the prefilled text.
        nicknameEdit.setSelection(nicknameEdit.length());
        phoneEdit.setSelection(phoneEdit.length());
        detailEdit.setSelection(detailEdit.length());
        // Editing starts with a grey, disabled save button until refreshSaveButton sees a change;
        // adding starts enabled.
        if ("5".equals(type)) {
            // 编辑收货地址
            saveButton.setBackgroundResource(R.drawable.supproject_choose_bg_gray_corner);
            saveButton.setEnabled(false);
        } else if ("6".equals(type)) {
            // 新增收货地址
            saveButton.setBackgroundResource(R.drawable.selector_common_btn_bg_default_solid);
            saveButton.setEnabled(true);
        }
    }


    /**
     * Maps request code 3 to a "save" of the current address ID and 4 to an "add" with an empty
     * ID; each runs only when type matches, which the onClick callers already ensure.
     */
    private void submit(int id) {
        switch (id) {
            case 3:
                // 3修改收货地址
                if (shippingAddress.getAreaId() == null) {
                    shippingAddress.setAreaId("");
                }
                if (shippingAddress.getZipCode() == null) {
                    shippingAddress.setZipCode("");
                }
                if ("5".equals(type)) {
                    // 编辑收货地址
                    submitAddress("save", addressId, nicknameEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(),
                            detailEdit.getText().toString().trim(), shippingAddress.getProviceId(), shippingAddress.getCityId(), shippingAddress.getAreaId(), shippingAddress.getZipCode(), defaultFlag, null, id);
                }
                break;
            case 4:
                // 4添加新的收货地址
                if (shippingAddress.getAreaId() == null) {
                    shippingAddress.setAreaId("");
                }
                if (shippingAddress.getZipCode() == null) {
                    shippingAddress.setZipCode("");
                }
                if ("6".equals(type)) {
                    // 新增收货地址
                    submitAddress("add", "", nicknameEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(),
                            detailEdit.getText().toString().trim(), shippingAddress.getProviceId(), shippingAddress.getCityId(), shippingAddress.getAreaId(), shippingAddress.getZipCode(), defaultFlag, null, id);
                }
                break;
        }

    }




    /**
     * Collects the logged-in user ID and every address field into one map and posts it through
     * addAddress for both adding and saving; action tells them apart.
     */
    public void submitAddress(String action, String address_id, String contact, String mobile, String address,
                              String province, String city, String area, String town, String defaultflag, final View v, final int id) {
        HashMap<String, String> maps = new HashMap<String, String>();

        maps.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        maps.put("action", action);
        maps.put("id", address_id);
        maps.put("contact", contact);
        maps.put("mobile", mobile);
        maps.put("address", address);
        maps.put("province", province);
        maps.put("city", city);
        maps.put("area", area);
        maps.put("town", town);
        maps.put("default", defaultflag);
        // The second argument true is passed to DialogCallback along with this activity as its
        // context.
        addressService.addAddress(maps).enqueue(new DialogCallback<ResultBean>(PersonalEditShippingAddress.this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                // Both outcomes return RESULT_OK with "result" = true on the incoming intent.
                // Only the toast differs.
                if (id == 3) {
                    // The incoming intent itself is returned as the result, so the caller receives
                    // its own extras back plus "result".
                    Intent intent2 = getIntent();
                    intent2.putExtra("result", true);
                    setResult(RESULT_OK, intent2);
                    TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast), Toast.LENGTH_SHORT);
                    finish();
                } else if (id == 4) {
                    Intent intent2 = getIntent();
                    intent2.putExtra("result", true);
                    setResult(RESULT_OK, intent2);
                    TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast6), Toast.LENGTH_SHORT);
                    finish();
                }
            }

            // This override does nothing, so on failure the screen stays open with the user's
            // input intact.
            @Override
            public void onFail(ResultBean result) {
            }
        });
    }

    @Override
    public void initListener() {
        selectAddressLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Modes 0, 1 and 2 select the nickname, phone and detail handling in AddressTextWatcher.
        nicknameEdit.addTextChangedListener(new AddressTextWatcher(10, 0));
        phoneEdit.addTextChangedListener(new AddressTextWatcher(10, 1));
        detailEdit.addTextChangedListener(new AddressTextWatcher(10, 2));
        defaultSwitch.setOnCheckChangeListener(new SlipButton.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean checkState) {
                // Each toggle maps the switch state to "1" or "0" and re-checks whether the form
                // now differs from the loaded address.
                if (checkState) {
                    defaultFlag = "1";
                } else {
                    defaultFlag = "0";
                }
                refreshSaveButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.personal_add_shipping_address_now_ll:
                // 选择地址
                intent.putExtra("address", new AddressInfo());
                intent.setClass(PersonalEditShippingAddress.this, AddManagement.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.personal_add_shipping_address_save:
                if ("5".equals(type)) {
                    //编辑地址
                    if (nicknameEdit.getText().length() < 2 || nicknameEdit.getText().length() > 15) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast9), Toast.LENGTH_SHORT);
                    } else if (!phoneEdit.getText().toString().trim().matches(phonePattern)) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast11), Toast.LENGTH_SHORT);
                    } else if (detailEdit.getText().length() < 6 || detailEdit.getText().length() > 70) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast10), Toast.LENGTH_SHORT);
                    } else {
                        // 3 is the edit code that submit and the success callback recognise.
                        submit(3);
                    }
                } else if ("6".equals(type)) {
                    //新建地址
                    if (nicknameEdit.getText().length() < 2 || nicknameEdit.getText().length() > 15) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast9), Toast.LENGTH_SHORT);
                    } else if (!phoneEdit.getText().toString().trim().matches(phonePattern)) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast11), Toast.LENGTH_SHORT);
                    } else if (detailEdit.getText().length() < 6 || detailEdit.getText().length() > 70) {
                        TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast10), Toast.LENGTH_SHORT);
                    } else {
                        // 4 is the add code that submit and the success callback recognise.
                        submit(4);
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        StringBuilder builder = new StringBuilder();
        // RESULT_OK brings a full region in "backADD" (province, city, area and an optional town
        // name); result code 1 brings "backADD1", whose label shows only province and city.
        if (resultCode == RESULT_OK) {
            shippingAddress = (AddressInfo) data.getSerializableExtra("backADD");

            builder.append(shippingAddress.getProviceName() + " ");
            builder.append(shippingAddress.getCityName() + " ");
            builder.append(shippingAddress.getAreaName() + " ");

            if (!TextUtils.isEmpty(shippingAddress.getPostcode())) {
                builder.append(shippingAddress.getPostcode() + " ");
            }
            addressText.setText(builder);
            // Marks the region as changed so edit mode enables saving, even if the same region was
            // picked again.
            addressChanged=true;
        } else if (resultCode == 1) {
            shippingAddress = (AddressInfo) data.getSerializableExtra("backADD1");
            builder.append(shippingAddress.getProviceName() + " ");
            builder.append(shippingAddress.getCityName() + " ");
            addressText.setText(builder);
            addressChanged=true;
        }
        // Runs for every result, including a cancel, so the button state always reflects the
        // current fields.
        refreshSaveButton();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add mode always enables saving. Edit mode disables it only when the trimmed nickname, phone
     * and detail equal the loaded values, no region was picked, and defaultFlag still equals
     * defaultId; e.g. adding then removing a character in the detail re-disables it.
     */
    private void refreshSaveButton() {
        if ("6".equals(type)) {
           saveButton.setBackgroundResource(R.drawable.selector_common_btn_bg_default_solid);
            saveButton.setEnabled(true);
        } else {
            if (nicknameEdit.getText().toString().trim().equals(contactName)
                    && phoneEdit.getText().toString().trim().equals(mobile)
                    && !addressChanged
                    && detailEdit.getText().toString().trim().equals(detail)&&defaultFlag.equals(defaultId)) {
                saveButton.setBackgroundResource(R.drawable.supproject_choose_bg_gray_corner);
                saveButton.setEnabled(false);
            } else {
                saveButton.setBackgroundResource(R.drawable.selector_common_btn_bg_default_solid);
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Filters and clamps one input field after each change, then refreshes the save button; mode
     * picks the field.
     */
    class AddressTextWatcher implements TextWatcher {
        int mode;
        int maxLength;

        public AddressTextWatcher(int maxLength, int mode) {
            this.mode = mode;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (mode) {
                case 0:
                    // Skipped when another watcher's own setText triggered this call.
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                        //昵称修改
                        String temp = ChatEditText.filterText(nicknameEdit.getText().toString()).replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
                        // Rewrites the field only when it holds 15 or more characters or the
                        // filtering changed its length; otherwise the text is left as typed.
                        if (nicknameEdit.getText().length() >= 15 || temp.length() != nicknameEdit.getText().toString().length()) {
                            int beforeReplaceNickLength = nicknameEdit.getText().toString().length();
                            int res = beforeReplaceNickLength - temp.length();
                            // The cursor moves back by the number of removed characters; e.g. a
                            // 5-character input filtered to 4 with the cursor at 5 puts it at 4.
                            int currentFocus = nicknameEdit.getSelectionStart() - res;
                            if (nicknameEdit.getText().length() >= 15) {
                                // Only a filtered result of 15 or more characters is cut to 15
                                // with a toast; a long input that filters below 15 is written back
                                // uncut.
                                if (temp.length() >= 15) {
                                    temp = temp.substring(0, 15);
                                    // Clamps the cursor so setSelection never points past the
                                    // shortened text.
                                    if (currentFocus > temp.length()) {
                                        currentFocus = temp.length();
                                    }
                                    TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast9), Toast.LENGTH_SHORT);
                                }
                                nicknameEdit.setText(temp);
                                nicknameEdit.setSelection(currentFocus);
                            } else {
                                nicknameEdit.setText(temp);
                                nicknameEdit.setSelection(currentFocus);
                            }
                        }
                        refreshSaveButton();
                        ignoreTextChange = true;
                    }

                    break;
                case 1:
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                        // The flag is updated only for non-empty input: 11 characters sets it
                        // true, any other length false.
                        if (phoneEdit.getText().toString().trim() != null && !"".equals(phoneEdit.getText().toString().trim())) {
                            if (phoneEdit.getText().toString().length() == 11) {
                                phoneValid = true;
                            } else {
                                phoneValid = false;
                            }
                        }
                        refreshSaveButton();
                        ignoreTextChange = true;
                    }
                    break;
                case 2:
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                        //详细地址修改
                        String tempAddress = ChatEditText.filterText(detailEdit.getText().toString()).replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
                        // Same scheme as the nickname, with a 60-character threshold and cut
                        // instead of 15.
                        if (detailEdit.getText().length() >= 60 || tempAddress.length() != detailEdit.getText().toString().length()) {
                            int temp = detailEdit.getText().toString().length();
                            int tem = temp - tempAddress.length();
                            // E.g. 62 characters filtered to 60 with the cursor at 62 puts the
                            // cursor at 60.
                            int currentFocus = detailEdit.getSelectionStart() - tem;
                            if (detailEdit.getText().length() >= 60) {
                                // Only a filtered result of 60 or more characters is cut to 60 and
                                // shows the detail-length toast.
                                if (tempAddress.length() >= 60) {
                                    tempAddress = tempAddress.substring(0, 60);
                                    if (currentFocus > tempAddress.length()) {
                                        currentFocus = tempAddress.length();
                                    }
                                    TipsToast.showTips(PersonalEditShippingAddress.this, getResources().getString(R.string.personal_info_update_toast10), Toast.LENGTH_SHORT);
                                }
                                detailEdit.setText(tempAddress);
                                detailEdit.setSelection(currentFocus);
                            } else {
                                detailEdit.setText(tempAddress);
                                detailEdit.setSelection(currentFocus);
                            }
                        }
                        refreshSaveButton();
                        ignoreTextChange = true;
                    }

                    break;
            }

        }
    }

}
