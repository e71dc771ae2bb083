/*
 * Shows a list of distinct provinces parsed from the city JSON cached on ClientApplication, and
 * opens AddCity for the province the user taps. initData reads the incoming "isFromPeccancy" flag
 * and "address" object. initView builds the title bar and list and calls loadProvinces to fill the
 * adapter. A tap writes the province name and id into that received object and forwards it to
 * AddCity with request code 1. onActivityResult relays AddCity's answer to this screen's caller
 * under a new key with the same result code, then closes.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.goods.AddressInfo;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加位置页
 */
public class AddManagement extends BaseActivity {
    /**
     * Passed on unchanged to AddCity on every tap.
     */
    private boolean fromPeccancy = false;
    private List<AddressInfo> provinces;
    ListView provinceList;
    /**
     * Starts as the object from the "address" extra; a tap overwrites its province name and id in
     * place before sending it to AddCity.
     */
    private AddressInfo selectedProvince;

    @Override
    public void initView() {
        setContentView(R.layout.personal_addmanagement);
        TitleBar.addTitle(this,getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        provinceList=(ListView) findViewById(R.id.pitem);
        loadProvinces();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

         // The flag defaults to false when the caller did not set it.
         fromPeccancy = getIntent().getBooleanExtra("isFromPeccancy", false);
         selectedProvince = (AddressInfo)getIntent().getSerializableExtra("address");
    }

    public void loadProvinces() {
        // parseProvinces returns null if the JSON cannot be parsed as an array, and the adapter's
        // getCount treats a null list as empty.
        provinces = parseProvinces(ClientApplication.cityData);
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provinces);
        provinceList.setAdapter(provinceAdapter);
    }

    /**
     * Keeps only the first row for each "provinceid", so the rows 11, 11, 12 give two entries, and
     * the first row's "provincename" wins. An exception part way through the loop is swallowed, so
     * the rows read before it are still returned.
     */
    private List<AddressInfo> parseProvinces(String str) {
        List<String> pids = null;


        List<AddressInfo> provinces = null;
        try {
            JSONArray array = new JSONArray(str);
            provinces = new ArrayList();
            pids = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String pid = json.getString("provinceid");
                if (!pids.contains(pid)) {
                    AddressInfo p = new AddressInfo();
                    p.setProviceId(pid);
                    p.setProviceName(json.getString("provincename"));
                    provinces.add(p);
                    pids.add(pid);
                }
            }
        } catch (Exception e) {
        }
        // pids is still null when the JSONArray constructor threw before the lists were created.
        if (pids != null) {
            pids.clear();
        }
        return provinces;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field is replaced with a new object before the result code is checked, so a
        // cancelled AddCity still drops the earlier selection. requestCode is not checked.
        selectedProvince = new AddressInfo();
        Intent intent = new Intent();
        // RESULT_OK relays AddCity's "backpro" as "backADD". Result code 1 relays "city" as
        // "backADD1" with code 1. Any other code leaves this screen open.
        if (resultCode == RESULT_OK) {
            selectedProvince = (AddressInfo) data.getSerializableExtra("backpro");
            intent.putExtra("backADD", selectedProvince);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == 1) {
            selectedProvince = (AddressInfo) data.getSerializableExtra("city");
            intent.putExtra("backADD1", selectedProvince);
            setResult(1, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over the parsed provinces; every row opens AddCity for its province.
     */
    public class ProvinceAdapter extends BaseAdapter {
        Context context;
        private List<AddressInfo> items;

         class ViewHolder {
            TextView name;
            LinearLayout layout;

            ViewHolder() {
            }
        }

        public ProvinceAdapter(Context context, List<AddressInfo> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept in its tag, so the views are looked up
         * only once per inflated row.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.province_item, null);
                holder.name = (TextView) view.findViewById(R.id.province_name);
                holder.layout = (LinearLayout) view.findViewById(R.id.llname);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(((AddressInfo) this.items.get(position)).getProviceName());
            // The listener is rebuilt on every bind, so a recycled row always acts on its current
            // position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    selectedProvince.setProviceName(((AddressInfo) items.get(position)).getProviceName());
                    selectedProvince.setProviceId(((AddressInfo) items.get(position)).getProviceId());
                    intent.putExtra("isFromPeccancy", fromPeccancy);
                    intent.putExtra("province", selectedProvince);
                    intent.putExtra("pname", ((AddressInfo) items.get(position)).getProviceName());
                    intent.putExtra("pid", ((AddressInfo) items.get(position)).getProviceId());
                    intent.setClass(AddManagement.this, AddCity.class);
                    startActivityForResult(intent, 1);
                }
            });
            return view;
        }
    }
}
