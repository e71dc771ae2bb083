/*
 * This is the city step of an address picker. It lists the cities of the province named by the
 * "pid" extra, read from the shared JSON in ClientApplication.cityData, and writes the tapped city
 * into the "province" AddressInfo. A city with districts goes on to AddDistrict unless the caller
 * set "isFromPeccancy"; any other tap returns at once with result code 1. A RESULT_OK coming back
 * from the district chain is forwarded under a different key, so callers get one of two result
 * shapes.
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

public class AddCity extends BaseActivity {

    private ListView cityListView;
    private String provinceId;
    private TextView provinceNameView;
    private List<AddressInfo> cities;
    /**
     * AddressInfo from the "province" extra, which collects the chosen city before being returned;
     * it is read in initData and again in onResume.
     */
    private AddressInfo selectedProvince;

    /*判断是否从违章缴费里来*/
    private boolean fromPeccancy = false;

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
        cityListView = (ListView) findViewById(R.id.clist);
    }

    @Override
    public void initData() {

        fromPeccancy = getIntent().getBooleanExtra("isFromPeccancy",false);

        provinceNameView.setText(getIntent().getStringExtra("pname") + " ");
        provinceId = getIntent().getStringExtra("pid");
        // cities is null if cityData is not a JSON array; the adapter shows zero rows in that
        // case.
        cities = parseCities(ClientApplication.cityData, provinceId);

        CityAdapter mCityAdapter = new CityAdapter(this, cities);
        cityListView.setAdapter(mCityAdapter);
        selectedProvince = (AddressInfo) getIntent().getSerializableExtra("province");
    }
    @Override
    protected void onResume() {
        selectedProvince = (AddressInfo) getIntent().getSerializableExtra("province");
        super.onResume();
    }

    @Override
    public void initListener() {

    }

    /**
     * 解析JSON字符串返回城市
     */
    private List<AddressInfo> parseCities(String result, String provinceId) {
        // Returns null only when result is not a JSON array. Once the list exists, any failure,
        // such as a missing key or a null provinceId, stops the loop and returns the cities
        // collected so far. Example: if the third matching city has no "district" key,
        // getJSONArray throws and only the first two are returned.
        List<AddressInfo> cities = null;

        try {
            JSONArray items = new JSONArray(result);
            cities = new ArrayList<AddressInfo>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject city = items.getJSONObject(i);
                // Each array entry is one city tagged with its provinceid; only matching ones are
                // kept, in array order.
                if (provinceId.equals(city.getString("provinceid"))) {
                    AddressInfo info = new AddressInfo();
                    info.setCityId(city.getString("cityid"));
                    info.setCityName(city.getString("cityname"));
                    JSONArray districts = city.getJSONArray("district");
                    // getJSONArray throws rather than returning null, so this only tells an empty
                    // district array apart. Empty means the city is the final choice (flag false);
                    // anything else means a district step follows (flag true).
                    if (districts != null && districts.length() == 0) {//如果该城市下没有区县。
                        info.setDefaultFlag(false);
                    } else {
                        info.setDefaultFlag(true);
                    }
                    cities.add(info);
                }
            }
        } catch (Exception e) {

        }
        return cities;
    }


    public class CityAdapter extends BaseAdapter {
        private List<AddressInfo> cities;
        Context context;

        public CityAdapter(Context context, List<AddressInfo> cities) {
            this.context = context;
            this.cities = cities;
        }

        public int getCount() {
            return cities == null ? 0 : cities.size();
        }

        public Object getItem(int position) {
            return cities.get(position);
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

            holder.nameView.setText(cities.get(position).getCityName());

            // Each bind creates a new listener and Intent, so a recycled row always acts on its
            // current position.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                Intent intent = new Intent();

                @Override
                public void onClick(View v) {
                    // The shared selectedProvince is changed in place, so it carries the most
                    // recently tapped city into either branch.
                    selectedProvince.setCityId(cities.get(position).getCityId());
                    selectedProvince.setCityName(cities.get(position).getCityName());
                    // Example: a city with two districts opens AddDistrict with request code 2,
                    // but with isFromPeccancy true the same tap returns the city straight away.
                    if (cities.get(position).isDefaultFlag() && !fromPeccancy) {
                        intent.putExtra("city", selectedProvince);
                        intent.putExtra("pName", getIntent().getStringExtra("pname"));
                        intent.putExtra("cname", cities.get(position).getCityName());
                        intent.putExtra("cid", cities.get(position).getCityId());
                        intent.setClass(AddCity.this, AddDistrict.class);
                        startActivityForResult(intent, 2);
                    } else {
                        intent.putExtra("city", selectedProvince);
                        // Result code 1 with key "city" here, versus RESULT_OK with key "backpro"
                        // after the district step. The caller has to tell the two apart.
                        setResult(1, intent);
                        finish();
                    }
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
     * requestCode is not examined; AddDistrict is the only activity this screen starts for a
     * result, so any RESULT_OK is taken as its reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Intent intent = new Intent();
        selectedProvince = new AddressInfo();
        // The "backcity" extra from AddDistrict is passed up as "backpro". Any other result
        // leaves the field as an empty AddressInfo until onResume reloads it.
        if (resultCode == RESULT_OK) {
            selectedProvince = (AddressInfo) data.getSerializableExtra("backcity");
            intent.putExtra("backpro", selectedProvince);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
