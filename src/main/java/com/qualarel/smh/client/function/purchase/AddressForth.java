/*
 * Lists the fourth-level address entries under an area and returns the chosen one to the caller.
 * initData takes the "backcity" AddressInfo, shows its province, city and area names, and requests
 * getFourthAddress with its area id. The results are appended to the list that is already bound to
 * the adapter. A tap copies the entry's fields into that same received object and returns it as
 * "backforth", unless the static skipResult flag is set. A RESULT_OK from a child activity also
 * closes this screen, forwarding that child's "address".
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
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.goods.AddressInfo;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressForth extends BaseActivity {
    /**
     * Static, so it is shared by every instance. While it is true, a tap updates selectedCity but
     * neither returns a result nor closes the screen.
     */
    public static Boolean skipResult = Boolean.valueOf(false);
    private CityAdapter adapter;
    private List<AddressInfo> cities;
    private ListView cityList;
    /**
     * Holds the received address's area id, which is sent as the "third" request parameter.
     */
    private String provinceId;
    private TextView regionText;
    private AddressInfo selectedCity;
    private PurchaseApi api;

    public void initView() {
        setContentView(R.layout.city_list);

        TitleBar.addTitle(this,getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.regionText = (TextView) findViewById(R.id.pro_name);
        this.cityList = (ListView) findViewById(R.id.clist);
    }

    public void initData() {
        api = ServiceFactory.createService(PurchaseApi.class);

        // A "backcity" extra must be present, because its fields are read straight away.
        this.selectedCity = (AddressInfo) getIntent().getSerializableExtra("backcity");
        this.provinceId = this.selectedCity.getAreaId();

        // The header shows province, city and area separated by single spaces.
        this.regionText.setText(this.selectedCity.getProviceName() + " " + this.selectedCity.getCityName() + " " + this.selectedCity
                .getAreaName());
        // The adapter is bound to an empty list first, and the request later fills that same list,
        // so notifyDataSetChanged is enough to show the results.
        this.cities = new ArrayList();
        this.adapter = new CityAdapter(this, this.cities);
        this.cityList.setAdapter(this.adapter);
        loadCities(this.provinceId);
    }

    public void initListener() {
    }

    private void loadCities(String pid) {
        Map<String, String> map = new HashMap<>();
        map.put("third", pid);
        api.getFourthAddress(map).enqueue(new DialogCallback<ResultBean>(this, false) {
            @Override
            public void onSuccess(ResultBean json) {
                try {
                    // The entries are read from the "data" array in the response's JSON string.
                    JSONArray array = new JsonHelper(new JSONObject(json.getJsonStr())).getArray("data");
                    List<AddressInfo> cityList = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        AddressInfo city = new AddressInfo();
                        JsonHelper jsonHelper = new JsonHelper(array.getJSONObject(i));
                        // Each entry's "name" is stored as postcode and its "id" as zipCode, and
                        // the row text shows the postcode.
                        city.setPostcode(jsonHelper.getString("name"));
                        city.setZipCode(jsonHelper.getString("id"));
                        cityList.add(city);
                    }
                    // Entries are appended, not replaced. The list is updated only after the whole
                    // array parses, so a JSONException leaves it unchanged.
                    cities.addAll(cityList);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean json) {
                // Shows the server's info text as a short tip; the list stays empty.
                TipsToast.showTips(AddressForth.this, json.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "address" extra is forwarded as "backforth" and this screen closes.
        // Other codes leave it open.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("backforth", data.getSerializableExtra("address"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public class CityAdapter extends BaseAdapter {
        Context context;
        private List<AddressInfo> items;

         class ViewHolder {
            TextView name;
            LinearLayout layout;

            ViewHolder() {
            }
        }

        public CityAdapter(Context context, List<AddressInfo> items) {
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
         * Same holder pattern as the province list: the row is inflated once and its views are
         * cached in the tag.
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
            holder.name.setText(((AddressInfo) this.items.get(position)).getPostcode());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Writes into the object received from "backcity", so the returned address
                    // keeps its province, city and area fields plus the chosen entry.
                    selectedCity.setZipCode(((AddressInfo) items.get(position)).getZipCode());
                    selectedCity.setPostcode(((AddressInfo) items.get(position)).getPostcode());
                    intent.putExtra("backforth", selectedCity);
                    if (!skipResult) {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return view;
        }
    }
}
