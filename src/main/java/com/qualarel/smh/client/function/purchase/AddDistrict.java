/*
 * This is the district step of the address picker. It lists the districts of the city in the "cid"
 * extra, parsed from ClientApplication.cityData. A tap asks the server through
 * PurchaseApi.getFourthAddress whether the district has a further level. If the reply succeeds,
 * the district is stored on the "city" AddressInfo and AddressForth opens; if it fails, the
 * district is stored and the screen returns at once with RESULT_OK under "backcity". When
 * AddressForth answers RESULT_OK, its "backforth" extra is passed on as "backcity", so AddCity
 * reads the same key whichever path ended the chain.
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
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDistrict extends BaseActivity {
    private ListView districtListView;
    private String provinceName;
    private String cityId;
    private TextView provinceNameView;
    private List<AddressInfo> districts;
    /**
     * AddressInfo received from AddCity with the province and city already set; the district is
     * added to it in place before it is passed on.
     */
    private AddressInfo selectedCity;
    private PurchaseApi api;

    @Override
    public void initView() {
        setContentView(R.layout.city_list);

        TitleBar.addTitle(this, getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        provinceNameView = (TextView) findViewById(R.id.pro_name);
        districtListView = (ListView) findViewById(R.id.clist);
    }

    @Override
    public void initData() {
        // api must exist before any row can be tapped, because onDistrictSelected uses it.
        api = ServiceFactory.createService(PurchaseApi.class);
        provinceName = getIntent().getStringExtra("pName");
        // The header shows the province and city names, separated by two spaces; both come from
        // extras that AddCity sets.
        provinceNameView.setText(provinceName + "  " + getIntent().getStringExtra("cname"));
        cityId = getIntent().getStringExtra("cid");
        selectedCity = (AddressInfo) getIntent().getSerializableExtra("city");
        districts = parseDistricts(ClientApplication.cityData, cityId);

        DistrictAdapter mDistrictAdapter = new DistrictAdapter(this, districts);
        districtListView.setAdapter(mDistrictAdapter);
    }

    /**
     * The server reply only decides the route: success continues to AddressForth with request code
     * 3, and failure ends the picker at this district. A JSONException while reading the reply
     * leaves the screen open with selectedCity unchanged, because parsing happens before any field
     * is set.
     */
    private void onDistrictSelected(final AddressInfo info) {
        Map<String, String> map = new HashMap<>();
        map.put("third", info.getAreaId());
        api.getFourthAddress(map).enqueue(new DialogCallback<ResultBean>(this, false) {
            @Override
            public void onSuccess(ResultBean result) {
                JSONArray jsons = null;
                try {
                    // Each item of "data" is read as name and id into the postcode and zipCode
                    // fields of a fresh AddressInfo.
                    jsons = new JsonHelper(new JSONObject(result.getJsonStr())).getArray("data");
                    List<AddressInfo> addressInfos = new ArrayList<>();
                    for (int i = 0; i < jsons.length(); i++) {
                        AddressInfo addressInfo = new AddressInfo();
                        JsonHelper helper = new JsonHelper(jsons.getJSONObject(i));
                        addressInfo.setPostcode(helper.getString("name"));
                        addressInfo.setZipCode(helper.getString("id"));
                        addressInfos.add(addressInfo);
                    }
                    Intent intent = new Intent();
                    // selectedCity is the same object on every tap, so choosing another district
                    // after coming back overwrites the earlier area.
                    selectedCity.setAreaId(info.getAreaId());
                    selectedCity.setAreaName(info.getAreaName());
                    intent.putExtra("backcity", selectedCity);
                    intent.setClass(AddDistrict.this, AddressForth.class);
                    startActivityForResult(intent, 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                Intent intent = new Intent();
                selectedCity.setAreaId(info.getAreaId());
                selectedCity.setAreaName(info.getAreaName());
                intent.putExtra("backcity", selectedCity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 解析JSON字符串返回区
     */
    private List<AddressInfo> parseDistricts(String result, String cityId) {
        // Fails like the city parser: null only when result is not a JSON array, otherwise
        // whatever districts were gathered before an error. Every entry whose cityid matches adds
        // all its districts; two entries with cityid "10" holding 3 and 2 districts give 5 rows.
        List<AddressInfo> districts = null;
        try {
            JSONArray items = new JSONArray(result);
            districts = new ArrayList<AddressInfo>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject city = items.getJSONObject(i);
                if (cityId.equals(city.getString("cityid"))) {
                    JSONArray district = city.getJSONArray("district");// 区
                    for (int j = 0; j < district.length(); j++) {
                        JSONObject dis = district.getJSONObject(j);
                        AddressInfo info = new AddressInfo();
                        info.setAreaId(dis.getString("districtid"));
                        info.setAreaName(dis.getString("districtname"));
                        districts.add(info);
                    }

                }
            }
        } catch (Exception e) {

        }
        return districts;
    }

    @Override
    public void initListener() {

    }

    public class DistrictAdapter extends BaseAdapter {

        private List<AddressInfo> districts;
        Context context;

        public DistrictAdapter(Context context, List<AddressInfo> districts) {
            this.context = context;
            this.districts = districts;
        }

        /**
         * A null list from parseDistricts shows as an empty list instead of failing.
         */
        public int getCount() {
            return districts == null ? 0 : districts.size();
        }

        public Object getItem(int position) {
            return districts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.province_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.province_name);
                holder.layoutView = (LinearLayout) view.findViewById(R.id.llname);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameView.setText(districts.get(position).getAreaName());

            // Each bind creates a new listener, so a recycled row always selects the district at
            // its current position.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDistrictSelected(districts.get(position));
                }
            });
            return view;
        }

        class ViewHolder {
            TextView nameView;
            LinearLayout layoutView;
        }
    }

    /**
     * Only RESULT_OK from AddressForth closes this screen; any other result leaves the district
     * list open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("backcity", data.getSerializableExtra("backforth"));
            setResult(RESULT_OK, intent);
            finish();
        }

    }


}
