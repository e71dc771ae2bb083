/*
 * Lists the suppliers that have given the logged-in user credit and lets the user open a
 * supplier's credit plan. loadSuppliers requests the list for the stored user id, clears and
 * refills supplierList, and then notifies the adapter. The inner SupplierAdapter renders that same
 * list object, so a refresh depends on changing the list in place rather than replacing it.
 * initData starts the first load, and after that pull-to-refresh reloads through onRefresh,
 * guarded by the loading flag. Each row can open CreditPlanActivity with its supplier id.
 */
package com.qualarel.smh.client.function.mine.authorization;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.MineApi;
import com.qualarel.smh.client.function.mine.bean.SocialAccount;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySupplierActivity extends BaseActivity {
    private View topView;
    private XListView listView;
    /**
     * This same instance is handed to SupplierAdapter, so its contents must be changed in place
     * for the list view to see new data.
     */
    private List<SocialAccount> supplierList;
    private SupplierAdapter adapter;
    private LinearLayout emptyLayout;//empty layout
    private int page = 1;
    /**
     * Blocks onRefresh from starting a second request while one is running. It is cleared once
     * the request has succeeded or failed.
     */
    private boolean loading = false;//the flag of loading
    private boolean refreshable = true;
    private MineApi service;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_supplier);
        TitleBar.addTitle(this, "授信计划", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topView = findViewById(R.id.loPSATop);
        listView = (XListView) findViewById(R.id.my_supplier_list);
        emptyLayout = (LinearLayout) findViewById(R.id.my_supplier_list_bg);
    }

    @Override
    public void initData() {
        service = ServiceFactory.createService(MineApi.class);

        supplierList = new ArrayList<>();
        adapter = new SupplierAdapter(supplierList, this);
        listView.setAdapter(adapter);
        // Only pull-to-refresh is offered; the load-more callback does nothing and each load sets
        // this back to false.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setVerticalScrollBarEnabled(false);
        loadSuppliers();
    }

    /**
     * Shows the empty placeholder instead of the list when no suppliers are held, and the list
     * otherwise; it is called after parsing succeeds or fails, but not when the request fails.
     */
    public void updateEmptyState() {
        if (supplierList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running is ignored; the flag is reset in every branch
                // of the load callback.
                if (!loading) {
                    loading = true;
                    listView.setPullLoadEnable(false);
                    loadSuppliers();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Reads rows straight from the list it was given and keeps no copy, so notifyDataSetChanged is
     * enough to show changes the activity makes.
     */
    class SupplierAdapter extends BaseAdapter {
        private List<SocialAccount> supplierList;
        private Context context;

        public SupplierAdapter(List<SocialAccount> supplierList, Context context) {
            this.supplierList = supplierList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, though the activity always passes its own non-null
            // list.
            return supplierList == null ? 0 : supplierList.size();
        }

        @Override
        public Object getItem(int position) {
            return supplierList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SupplierViewHolder viewHolder = null;
            // Inflates a row only when there is no recycled view and keeps its children in a
            // holder stored as the tag; recycled views reuse that holder.
            if (convertView == null) {
                viewHolder=new SupplierViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_supplier_item, null);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_ll);
                viewHolder.logo=(ImageView)convertView.findViewById(R.id.supplier_im);
                viewHolder.nameText=(TextView)convertView.findViewById(R.id.pingtai_tv);
                viewHolder.descText=(TextView)convertView.findViewById(R.id.tv_introduce);
                viewHolder.divider=convertView.findViewById(R.id.v_divider);

                viewHolder.creditLayout = (LinearLayout) convertView.findViewById(R.id.shouxin_ll);
                viewHolder.directLayout = (LinearLayout) convertView.findViewById(R.id.zhixiao_ll);
                viewHolder.demandLayout = (LinearLayout) convertView.findViewById(R.id.xuqiu_ll);
                viewHolder.clickLayout = (LinearLayout) convertView.findViewById(R.id.click_ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SupplierViewHolder)convertView.getTag();
            }

            // The wechat field holds the supplier's credit_type, parsed as an integer; any value
            // above zero shows the click section, and zero or less hides it.
            if (Integer.parseInt(supplierList.get(position).getWechat())>0){
                viewHolder.clickLayout.setVisibility(View.VISIBLE);
            }else {
                viewHolder.clickLayout.setVisibility(View.GONE);
            }

            // The email field carries the supplier name and the qq field its description, as set
            // when parsing the response.
            viewHolder.nameText.setText(supplierList.get(position).getEmail());
            viewHolder.descText.setText(supplierList.get(position).getQq());

            // The mobile field carries the logo URL; an empty one shows the placeholder directly,
            // and otherwise the loader shows the placeholder while loading and on error.
            if (TextUtils.isEmpty(supplierList.get(position).getMobile())){
                viewHolder.logo.setImageResource(R.drawable.smdd_place_120);
            }else{
                int defaultWidthPixel= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48.0F,getResources().getDisplayMetrics());
                ImageLoader.loadWithPlaceholder(MySupplierActivity.this,supplierList.get(position).getMobile(), viewHolder.logo, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
            }

            // The listener is set again on every bind so that a recycled row opens the supplier at
            // its current position, whose nickname field holds the supplier id.
            viewHolder.creditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MySupplierActivity.this, CreditPlanActivity.class);
                    intent.putExtra("supplier_id", supplierList.get(position).getNickname());
                    startActivity(intent);
                }
            });



            return convertView;
        }

        class SupplierViewHolder {
            private ImageView logo;
            private TextView nameText,descText;
            private LinearLayout directLayout, demandLayout, creditLayout,contentLayout,clickLayout;
            private View divider;
        }
    }

    /**
     * Fetches the credit suppliers for the stored user id and replaces the whole list with the
     * result. The pull state is reset in every outcome of the callback.
     */
    private void loadSuppliers() {
        HashMap<String, String> stringStringMap = new HashMap<>();
        // The stored login info is read with no login check, unlike CreditPlanActivity, which adds
        // the user id only when logged in.
        stringStringMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        service.getCreditSuppliers(stringStringMap).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper json = new JsonHelper(new JSONObject(result.getJsonStr()));

                    // The list is cleared before parsing, so a parse error partway through leaves
                    // only the entries read up to that point.
                    supplierList.clear();
                    JSONArray arr = json.getJsonArray("data");
                    JsonHelper item;
                    for (int i=0;i<arr.length();i++){
                        item=new JsonHelper(arr.getJSONObject(i));
                        // Supplier fields are stored in SocialAccount as follows: supplier_id in
                        // nickname, desc in qq, suppliername in email, logo in mobile, and
                        // credit_type in wechat.
                        SocialAccount account = new SocialAccount();
                        account.setNickname(item.getString("supplier_id"));
                        account.setQq(item.getString("desc"));
                        account.setEmail(item.getString("suppliername"));
                        account.setMobile(item.getString("logo"));
                        account.setWechat(item.getString("credit_type"));
                        supplierList.add(account);
                    }

                    LogUtil.info("jl", "beanList:"+arr.length());
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                    loading = false;
                    // Ends the refresh header animation and puts the pull settings back to
                    // refresh-only.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(true);
                } catch (JSONException e) {
                    // On a parse error the partly filled list is still shown, and the loading flag
                    // is cleared so a new pull can retry.
                    e.printStackTrace();
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                    loading = false;
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // A failed request leaves the list and empty state as they were, and only releases
                // the loading flag and the refresh header.
                loading = false;
                listView.stopRefresh();
            }
        });
    }
}
