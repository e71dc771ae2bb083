/*
 * Shows the signed-in user's shipping addresses in a list and lets the user pick, delete, edit,
 * copy or add one. Addresses come from the server through PurchaseApi into addressList, which the
 * inner AddressAdapter renders, and each successful load or delete reloads that list and refreshes
 * the empty view. Intent extras read in initData set the mode: fromType decides what a row tap
 * does, while orderFlag and confirmFlag decide what result onBackPressed hands back. In mode 5 a
 * tap posts the choice for an order and saves its id in shared preferences, which rows read to
 * mark the chosen radio button.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAddressManagement extends BaseActivity implements View.OnClickListener {
    private XListView listView;
    private LinearLayout newAddrButton, contentLayout, emptyLayout;
    private List<AddressInfo> addressList;
    private AddressAdapter adapter;
    private View titleView;
    /**
     * Created in initData; the list, delete and order requests all go through it, so it must exist
     * before the first load is sent or any row is tapped.
     */
    private PurchaseApi addressApi;
    private String rid;
    private String orderId;
    private String mergeNo;
    private int orderFlag = 0;// 0 默认 1 订单中点击
    /**
     * Read from the "from" extra. The adapter treats 3, 5 and 6 specially; 5 links a tap to the
     * order in orderId and mergeNo, and any other value, including the default -1, makes a tap
     * return the address as the result.
     */
    private int fromType = -1;// 从哪进入的管理页面
    /**
     * Id of the address the caller has chosen, from the "useraddress_id" extra; null when that
     * extra is absent, because initData overwrites this initializer with whatever the intent
     * holds.
     */
    private String selectedAddressId = "";
    /**
     * Normalized to "" in initData so the "1" comparison in onBackPressed never sees null.
     */
    private String confirmFlag = "";// 确认收货地址
    /**
     * Assigned only in the success path of setDefaultAddress; getView reads the same preference
     * file through its own local reference.
     */
    SharedPreferences prefs;

    //申明组件
    @Override
    public void initView() {
        setContentView(R.layout.personal_address_management_list);
        // The title bar's back button goes through onBackPressed, so it hands back the same result
        // as the system back key.
        TitleBar.addTitle(this, getResources().getString(R.string.personal_address_management_list_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.personal_address_management_list_title);
        newAddrButton = (LinearLayout) findViewById(R.id.personal_address_management_list_new_addr);
        listView = (XListView) findViewById(R.id.personal_address_management_list);
        contentLayout = (LinearLayout) findViewById(R.id.personal_address_management_ll);
        emptyLayout = (LinearLayout) findViewById(R.id.personal_address_management_list_bg);

    }
    //返回点击时。。。。
    @Override
    public void onBackPressed() {
        // 确认收货进入时返回默认地址，没有地址时返回空ID
        if("1".equals(confirmFlag)){
            // May stay null: when the list has entries but none is flagged "1", the extra is put
            // as null.
            AddressInfo addrewssInfo = null;
            if(addressList.size() == 0 ){
                addrewssInfo = new AddressInfo();
                addrewssInfo.setId("");
            } else {
                // Keeps the last entry flagged "1", not the first: with flags "0", "1", "1" the
                // result is the entry at index 2.
                for (int i = 0;i < addressList.size();i++){
                    addrewssInfo = "1".equals(addressList.get(i).getDefaultId()) ? addressList.get(i) : addrewssInfo;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("address", addrewssInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Checked independently of confirmFlag; when both are set, this setResult call comes
        // second and is the result the caller receives.
        if(orderFlag == 1){
            // If the chosen address is no longer in the list, for example after it was deleted
            // here, the caller gets an address with id "0"; if it is still present, no data is
            // sent back.
            if(!containsAddressId(selectedAddressId)){
                Intent intent = new Intent();
                AddressInfo addrewssInfo = new AddressInfo();
                addrewssInfo.setId("0");
                intent.putExtra("address", addrewssInfo);
                setResult(RESULT_OK, intent);
            } else{
                setResult(RESULT_OK);
            }
            this.finish();
        }
        super.onBackPressed();
    }

    /**
     * 判断是否包含地址ID
     * @param id
     * @return false  不包含    true 包含
     */
    private boolean containsAddressId(String id){
        boolean flag = false;
        // Returns false before initData creates the list; otherwise scans in order and stops at
        // the first id match, comparing with id.equals, so id must be non-null once the list has
        // entries.
        if(addressList == null){
            return flag;
        } else {
            for (int i = 0;i < addressList.size();i++){
                if(id.equals(addressList.get(i).getId())){
                    flag = true;
                    break;
                }
            }
            return flag;
        }
    }

    @Override
    public void initData() {
        // 创建收货地址API
        addressApi = ServiceFactory.createService(PurchaseApi.class);
        // Missing string extras come back as null; orderId and mergeNo stay null unless the caller
        // passes them, and the mode 5 tap needs both.
        rid = getIntent().getStringExtra("rid");
        orderId = getIntent().getStringExtra("orderid");
        mergeNo = getIntent().getStringExtra("merge_no");
        fromType = getIntent().getIntExtra("from", -1);
        orderFlag = getIntent().getIntExtra("order", 0);
        selectedAddressId = getIntent().getStringExtra("useraddress_id");
        confirmFlag = getIntent().getStringExtra("confirm");
        confirmFlag = confirmFlag == null ? "" : confirmFlag;
        // 地址集合
        addressList = new ArrayList<AddressInfo>();
        adapter = new AddressAdapter();
        // The adapter must be attached before loadAddresses, whose callback calls
        // notifyDataSetChanged on it; listView exists only after initView has run.
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setVerticalScrollBarEnabled(false);
        // 获取所有的收货地址信息
        loadAddresses(true);
        // 更新页面显示
        updateEmptyView();
        // The load is asynchronous, so the list is still empty here: the empty view shows and the
        // content stays hidden until the first successful load makes contentLayout visible.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // Only the new-address button is wired here; row buttons get their listeners in getView.
        newAddrButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_address_management_list_new_addr:
                Intent intent = new Intent(PersonalAddressManagement.this, PersonalAddShippingAddress.class);
                // Request code 2; onActivityResult reloads for any request code as long as data
                // came back.
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * Deletes by sending action "del" to the same addAddress endpoint used for saving, with the
     * address fields blank and only userid, id and default filled. pos indexes addressList as it
     * was when the row was bound.
     */
    private void deleteAddress(int pos) {
        // 第一条地址传默认标志
        String flag = pos == 0 ? "1" : "0";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        params.put("action", "del");
        params.put("id", addressList.get(pos).getId());
        params.put("contact", "");
        params.put("mobile", "");
        params.put("address", "");
        params.put("province", "");
        params.put("city", "");
        params.put("area", "");
        params.put("town", "");
        // The flag is "1" only when deleting the first row: removing position 0 sends default "1",
        // any other row sends "0".
        params.put("default", flag);
        // 删除收货地址
        addressApi.addAddress(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean data) {
                TipsToast.showTips(PersonalAddressManagement.this, PersonalAddressManagement.this.getResources().getString(R.string.personal_info_update_toast8), Toast.LENGTH_SHORT);
                // Refreshes from the server rather than removing the entry locally, so the list
                // and positions match the server after each delete; on failure nothing changes.
                loadAddresses(false);
            }

            @Override
            public void onFail(ResultBean data) {

            }
        });
    }

    /**
     * Fetches the user's addresses and replaces addressList with them. showProgress is passed
     * straight to DialogCallback; the first load uses true, and reloads after delete or a child
     * screen use false.
     */
    private void loadAddresses(boolean showProgress) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        addressApi.getAddressList(params).enqueue(new DialogCallback<ResultBean>(this, showProgress) {
            @Override
            public void onSuccess(ResultBean data) {
                try {
                    JsonHelper jsonParser = new JsonHelper(new JSONObject(data.getJsonStr()));
                    // Cleared only after the response parses as a JSON object, so a response that
                    // fails that parse leaves the previous list in place.
                    addressList.clear();
                    contentLayout.setVisibility(View.VISIBLE);
                    JSONArray array = jsonParser.getJsonArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry has its own try, so one broken element drops only that
                        // address, not the rest.
                        try {
                            JsonHelper jh = new JsonHelper(array.getJSONObject(i));
                            AddressInfo address = new AddressInfo();
                            address.setId(jh.getString("id"));
                            address.setContact(jh.getString("contact"));
                            address.setMobile(jh.getString("mobile"));
                            address.setCode(jh.getString("code"));
                            address.setAddress(jh.getString("address"));
                            address.setDetail(jh.getString("detail"));
                            address.setDefaultId(jh.getString("default"));
                            address.setProviceId(jh.getString("province"));
                            address.setCityId(jh.getString("city"));
                            address.setAreaId(jh.getString("area"));
                            // The "town" id is kept in the zipCode field and, below, "town_name"
                            // in the postcode field; the edit and copy intents read them back from
                            // those same fields.
                            address.setZipCode(jh.getString("town"));
                            address.setProviceName(jh.getString("province_name"));
                            address.setCityName(jh.getString("city_name"));
                            address.setAreaName(jh.getString("area_name"));

                            address.setPostcode(jh.getString("town_name"));
                            addressList.add(address);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when the whole response parsed, so a failed parse leaves both
                    // the empty view and the rows as they were.
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean data) {
            }
        });

    }

    /**
     * 更新页面显示信息
     */
    public void updateEmptyView() {
        // Toggles only the empty layout; contentLayout's visibility is set in initData and
        // loadAddresses.
        if(addressList.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the chosen address for the order given by orderid and mergeNo through affirmGoldGift.
     * addressViewHolder is the tapped row, whose radio button shows the outcome.
     */
    private void setDefaultAddress(String orderid, String mergeNo, final String addressId, final AddressViewHolder addressViewHolder) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        params.put("id", orderid);
        params.put("merge_no", mergeNo);
        params.put("address_id", addressId);

        addressApi.affirmGoldGift(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean data) {
                // The server's info message is shown on both success and failure.
                TipsToast.showTips(PersonalAddressManagement.this, data.getInfo(), Toast.LENGTH_SHORT);
                //获得SharedPreferences对象
                prefs = getSharedPreferences("address_id", Context.MODE_PRIVATE);
                //存入数据
                SharedPreferences.Editor editor = prefs.edit();
                // getView compares against this saved id in mode 5 to select a row's radio; commit
                // writes it synchronously before the activity finishes.
                editor.putString("addrid", addressId);
                editor.commit();
                addressViewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn_sel);
                // Closes without setResult, so the caller gets no address data from this path.
                finish();
            }

            @Override
            public void onFail(ResultBean data) {
                TipsToast.showTips(PersonalAddressManagement.this, data.getInfo(), Toast.LENGTH_SHORT);
                // Unselects only the tapped row's radio; a row selected earlier from preferences
                // keeps its state.
                addressViewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn);
            }
        });
    }

    /**
     * 编辑和增加收货地址会回调Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads for any request code (1 edit, 2 new, 4 copy) and any result code, but only when
        // the child returned data; a screen closed without data leaves the list as it is.
        if (intent != null) {
            loadAddresses(false);
        }
    }


    /**
     * Row views for one list item; getView fills one per call and stores it as the row's tag.
     */
    class AddressViewHolder {
        TextView nicknameText, phoneText, defaultAddrText, defaultTag, editButton, copyButton, deleteButton;
        ImageView barImage, chooseImage;
        LinearLayout itemLayout;
    }

    /**
     * Binds addressList directly, so the count and items follow each refresh done by
     * loadAddresses.
     */
    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow list order, not the address id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressInfo address = addressList.get(position);
            AddressViewHolder viewHolder = new AddressViewHolder();
            // Inflates a new row on every call instead of reusing convertView, so each row is
            // built and bound from scratch.
            convertView = LayoutInflater.from(PersonalAddressManagement.this).inflate(R.layout.personal_address_management_list_item, null);
            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_nickname);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_phone);
            viewHolder.defaultAddrText = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_default_addr);
            viewHolder.defaultTag = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_moren);
            viewHolder.editButton = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_edit_addr);
            viewHolder.barImage = (ImageView) convertView.findViewById(R.id.personal_address_management_list_item_bar);
            viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.personal_address_management_choose_im);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.personal_address_management_list_item_all);
            viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_del_addr);
            viewHolder.copyButton = (TextView) convertView.findViewById(R.id.personal_address_management_list_item_copy_addr);
            convertView.setTag(viewHolder);

            viewHolder.nicknameText.setText(address.getContact());
            viewHolder.phoneText.setText(address.getMobile());
            // Builds the line by plain concatenation: province "A", city "B", an empty area and
            // detail "D" give "ABD"; with area "C" it is "ABCD".
            if (address.getAreaName() == null || address.getAreaName().equals("")) {
                viewHolder.defaultAddrText.setText(address.getProviceName() + address.getCityName() + address.getDetail());
            } else {
                viewHolder.defaultAddrText.setText(address.getProviceName() + address.getCityName() + address.getAreaName() + address.getDetail());
            }
            // 有镇名时直接显示完整地址
            if (!TextUtils.isEmpty(address.getPostcode())) {
                // Replaces the line built above with the address field exactly as the server sent
                // it.
                viewHolder.defaultAddrText.setText(address.getAddress());
            }

            // Read on every bind so a selection saved by setDefaultAddress shows after the list is
            // redrawn.
            SharedPreferences preferences = getSharedPreferences("address_id", MODE_PRIVATE);
            String addrId = preferences.getString("addrid", "");
            if (fromType == 5) {
                viewHolder.chooseImage.setVisibility(View.VISIBLE);
                viewHolder.defaultTag.setVisibility(View.GONE);
                if (address.getId().equals(addrId)) {
                    viewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn_sel);
                } else {
                    viewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn);
                }
            }


            // Outside from 5, the default tag shows only on the first row, and only when its flag
            // is "1". Rows with "0" hide it, and any other value leaves the layout's visibility.
            if (fromType != 5 && (position == 0) && address.getDefaultId().equals("1")) {
                viewHolder.defaultTag.setVisibility(View.VISIBLE);
            } else if (address.getDefaultId().equals("0")) {
                viewHolder.defaultTag.setVisibility(View.GONE);
            }

            // Modes other than 3 and 5 mark the row whose id equals selectedAddressId from the
            // caller; in mode 3 the radio keeps the layout's visibility.
            if (fromType != 3 && fromType != 5) {
                viewHolder.chooseImage.setVisibility(View.VISIBLE);
                if (address.getId().equals(selectedAddressId)) {
                    viewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn_sel);
                } else {
                    viewHolder.chooseImage.setBackgroundResource(R.drawable.radio_btn);
                }
            }

            //点击条目选择收货地址
            viewHolder.itemLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Modes 3 and 6 do nothing on a tap; mode 5 posts the choice only when both
                    // orderId and mergeNo came in the intent; any other mode returns the tapped
                    // address to the caller and finishes.
                    if (fromType == 3 || fromType == 5 || fromType == 6) {
                        if (fromType == 5) {
                            if (orderId != null && mergeNo != null) {
                                setDefaultAddress(orderId, mergeNo, address.getId(), viewHolder);
                                // The activity finishes once the request succeeds.
                            }
                        } else if (fromType == 6) {
                        }
                    } else {
                        // 返回所选地址信息，用intent传递
                        Intent intent = new Intent();
                        // Indexes the list by the position captured at bind time; every reload
                        // calls notifyDataSetChanged, which rebinds rows so the index stays in
                        // step with addressList.
                        intent.putExtra("address", addressList.get(position));
                        setResult(RESULT_OK, intent);
                        PersonalAddressManagement.this.finish();
                    }
                }
            });

            viewHolder.deleteButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Deletion needs confirmation: only onConfirm sends the request, and cancel
                    // does nothing.
                    AccountRemindDialog dialog = new AccountRemindDialog(
                            PersonalAddressManagement.this,
                            getResources().getString(R.string.personal_address_info_del_tip),
                            getResources().getString(R.string.cancel),
                            getResources().getString(R.string.dialog_ok),
                            new AccountRemindDialog.RemindListener() {
                                @Override
                                public void onConfirm() {
                                    deleteAddress(position);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    dialog.show();

                }
            });

            //编辑收货
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes each stored field so the edit screen starts filled; "type" "5" and
                    // request code 1 set this apart from copy, which sends the same extras with
                    // "type" "6" and request code 4.
                    Intent intent = new Intent(PersonalAddressManagement.this, PersonalEditShippingAddress.class);
                    //id: 收货地址编号,default_id ：设为默认地址标志(1,设置；0，不设置),contact ：收货人姓名,mobile ：手机,
                    // province_name:用户所选省名,city_name:用户所选市名,area_name:用户所选区名,address ：地址信息;
                    intent.putExtra("id", addressList.get(position).getId());
                    intent.putExtra("default_id", addressList.get(position).getDefaultId());
                    intent.putExtra("contact", addressList.get(position).getContact());
                    intent.putExtra("mobile", addressList.get(position).getMobile());
                    intent.putExtra("province_name", addressList.get(position).getProviceName());
                    intent.putExtra("city_name", addressList.get(position).getCityName());
                    intent.putExtra("area_name", addressList.get(position).getAreaName());
                    // town_name carries getPostcode and town_id carries getZipCode, mirroring how
                    // loadAddresses filled those fields.
                    intent.putExtra("town_name", addressList.get(position).getPostcode());
                    intent.putExtra("address", addressList.get(position).getAddress());
                    intent.putExtra("province_id", addressList.get(position).getProviceId());
                    intent.putExtra("city_id", addressList.get(position).getCityId());
                    intent.putExtra("area_id", addressList.get(position).getAreaId());
                    intent.putExtra("town_id", addressList.get(position).getZipCode());
                    intent.putExtra("detail", addressList.get(position).getDetail());
                    intent.putExtra("type", "5");
                    startActivityForResult(intent, 1);
                }
            });

            //支持复制
            viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalAddressManagement.this, PersonalEditShippingAddress.class);
                    //id: 收货地址编号,default_id ：设为默认地址标志(1,设置；0，不设置),contact ：收货人姓名,mobile ：手机,
                    // province_name:用户所选省名,city_name:用户所选市名,area_name:用户所选区名,address ：地址信息;
                    intent.putExtra("id", addressList.get(position).getId());
                    intent.putExtra("default_id", addressList.get(position).getDefaultId());
                    intent.putExtra("contact", addressList.get(position).getContact());
                    intent.putExtra("mobile", addressList.get(position).getMobile());
                    intent.putExtra("province_name", addressList.get(position).getProviceName());
                    intent.putExtra("city_name", addressList.get(position).getCityName());
                    intent.putExtra("area_name", addressList.get(position).getAreaName());
                    intent.putExtra("town_name", addressList.get(position).getPostcode());
                    intent.putExtra("address", addressList.get(position).getAddress());
                    intent.putExtra("province_id", addressList.get(position).getProviceId());
                    intent.putExtra("city_id", addressList.get(position).getCityId());
                    intent.putExtra("area_id", addressList.get(position).getAreaId());
                    intent.putExtra("town_id", addressList.get(position).getZipCode());
                    intent.putExtra("detail", addressList.get(position).getDetail());
                    // Same extras as edit, including the source id; only the type and the request
                    // code differ.
                    intent.putExtra("type", "6");
                    startActivityForResult(intent, 4);
                }
            });


            // The row comes back fully bound, with its text, radio state and all click listeners
            // set.
            return convertView;
        }
    }


}
