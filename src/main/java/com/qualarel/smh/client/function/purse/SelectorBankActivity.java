/*
 * Lets the user pick a bank from a list sent by the server and returns that choice to the caller
 * as an activity result. initData hides the content, creates the wallet API and calls loadBanks,
 * whose success callback parses the JSON "data" array into BankInfo entries, shows the content and
 * fills the list. Typing in the search field rebuilds the shown list from allBanks by substring
 * match on the bank name and switches to an empty-state view when nothing matches. A row click
 * reads the bank from shownBanks, puts its fields in a result intent and finishes.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorBankActivity extends BaseActivity {

    /**
     * allBanks keeps the full server list. shownBanks is the list currently on screen, and item
     * clicks index into shownBanks, so shownBanks must hold the same entries in the same order as
     * the adapter's list.
     */
    private List<BankInfo> allBanks = new ArrayList<>();
    private List<BankInfo> shownBanks = new ArrayList<>();
    private ListView bankListView;
    private LinearLayout contentLayout;
    private View topBar;
    private EditText searchEdit;
    private WalletApi bankApi;
    private RelativeLayout emptyView;
    /**
     * Holds the "from" intent extra; whether it is empty decides if the result intent also carries
     * the icon.
     */
    private String source = "";


    @Override
    public void initView() {
        setContentView(R.layout.activity_person_selectorbank);
        TitleBar.addTitle(this, "选择银行", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankListView = (ListView) findViewById(R.id.listView);
        searchEdit = (EditText) findViewById(R.id.search_bank);
        topBar = findViewById(R.id.loPSCTop);
        contentLayout=(LinearLayout) findViewById(R.id.quanju_ll);
        emptyView=(RelativeLayout)findViewById(R.id.search_no);

    }

    @Override
    public void initData() {
        // getStringExtra gives null when "from" is missing, and TextUtils.isEmpty treats null and
        // "" alike, so both lead to the branch that also returns the icon.
        source=getIntent().getStringExtra("from");
        // The content stays hidden until loadBanks succeeds and makes it visible.
        contentLayout.setVisibility(View.GONE);
        bankApi = ServiceFactory.createService(WalletApi.class);
        loadBanks();

    }


    @Override
    public void initListener() {
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved against shownBanks, which mirrors whatever list the
                // current adapter was built from.
                LogUtil.log("SelectorBankActivity","你选择了"+shownBanks.get(position).getName());
                // With a non-empty source the result carries bid and name only; otherwise it also
                // carries the icon. Both branches set RESULT_OK and close the screen.
                if (!TextUtils.isEmpty(source)) {
                    Intent intent = new Intent();
                    intent.putExtra("bid", shownBanks.get(position).getBid());
                    LogUtil.log("SelectorBankActivity","icon="+shownBanks.get(position).getIcon());
                    intent.putExtra("name", shownBanks.get(position).getName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bid", shownBanks.get(position).getBid());
                    LogUtil.log("SelectorBankActivity","icon="+shownBanks.get(position).getIcon());
                    intent.putExtra("icon", shownBanks.get(position).getIcon());
                    intent.putExtra("name", shownBanks.get(position).getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchEdit.getText().toString().trim()!=null) {
                    // The trimmed text is matched as it is, so an empty query matches every name
                    // and brings back the full list.
                    String s1 = searchEdit.getText().toString().trim();
                    // Matching is case-sensitive: a query of "Bank" keeps "City Bank" but drops
                    // "bank of the north".
                    shownBanks=filterBanks(s1);
                    // An empty result swaps the list for the no-results view, and any match brings
                    // the list back.
                    if(shownBanks.size()==0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        bankListView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        bankListView.setVisibility(View.VISIBLE);
                    }
                }else{
                    shownBanks = allBanks;
                }
                // A new adapter is built on each change. shownBanks is replaced rather than changed
                // in place, so the old adapter keeps its own list.
                BankListAdapter bankListAdapter = new BankListAdapter(SelectorBankActivity.this, shownBanks);
                bankListView.setAdapter(bankListAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    /**
     * Returns a new list of the allBanks entries whose name contains searchText, in their original
     * order; allBanks itself is not changed.
     */
    private List<BankInfo> filterBanks(String searchText){
        List<BankInfo> bankInfos=new ArrayList<>();
        for (int i=0;i<allBanks.size();i++){
            if(allBanks.get(i).getName().contains(searchText)){
                bankInfos.add(allBanks.get(i));
            }
        }
        return bankInfos;
    }

    /**
     * Requests the bank list with an empty parameter map; the response arrives in onSuccess or
     * onFail of the DialogCallback built with this activity.
     */
    public void loadBanks() {
        HashMap<String, String> map = new HashMap<>();
        bankApi.getBankList(map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper helper = new JsonHelper(new JSONObject(result.getJsonStr()));
                    helper.getString("info");
                    // The content is shown once the response parses, even when "data" turns out to
                    // be absent.
                    contentLayout.setVisibility(View.VISIBLE);
                    JSONArray datas = helper.getJsonArray("data");
                    if (datas != null) {
                        try {
                            // A new list replaces allBanks. If an element fails to parse, the
                            // catch below swallows the error, parsing stops there, and the entries
                            // read before it stay in the list.
                            allBanks = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject jsonObject = datas.getJSONObject(i);
                                JsonHelper jsonHelper = new JsonHelper(jsonObject);
                                // Each element becomes one BankInfo holding its bid, name, code
                                // and icon strings.
                                BankInfo bankInfo = new BankInfo();
                                bankInfo.setBid(jsonHelper.getString("bid"));
                                bankInfo.setName(jsonHelper.getString("name"));
                                bankInfo.setCode(jsonHelper.getString("code"));
                                bankInfo.setIcon(jsonHelper.getString("icon"));
                                allBanks.add(bankInfo);

                            }
                        } catch (Exception e) {
                        }
                        // shownBanks receives the same entries so that click positions line up
                        // with the rows built from allBanks below.
                        shownBanks.addAll(allBanks);
                    }
                    // The first adapter is built over allBanks itself; when "data" is missing this
                    // is the empty list from the field initializer, so getCount is 0.
                    BankListAdapter bankListAdapter = new BankListAdapter(SelectorBankActivity.this, allBanks);
                    bankListView.setAdapter(bankListAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(ResultBean result) {
                // On failure the server's info message goes to ToastUtil with the top bar as
                // anchor, and the content stays hidden.
                ToastUtil.show(topBar, result.getInfo(), -1);

            }
        });
    }

    /**
     * Adapter over the list reference it was given; getCount treats a null list as empty, and each
     * item id is just the row position.
     */
    class BankListAdapter extends BaseAdapter {
        private Context context;
        private List<BankInfo> banks;

        public BankListAdapter(Context context, List<BankInfo> banks) {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public int getCount() {
            return this.banks == null ? 0 : banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a holder tag only
            // when no convertView is offered.
            if (convertView == null) {
                holder = new BankViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.bank_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.bank_icon);
                convertView.setTag(holder);
            } else {
                holder = (BankViewHolder) convertView.getTag();
            }
            holder.name.setText(banks.get(position).getName());
            // Rows with a null or empty icon keep their space but hide the image view, so a
            // recycled row does not show an icon loaded for an earlier bank.
            if (banks.get(position).getIcon() != null && !"".equals(banks.get(position).getIcon())) {
                holder.icon.setVisibility(View.VISIBLE);
                ImageLoader.load(SelectorBankActivity.this, banks.get(position).getIcon(), holder.icon);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class BankViewHolder {
            TextView name;
            ImageView icon;
        }
    }

    /**
     * Holds one bank as parsed from the server: bid and name go into the result intent, icon is
     * shown in the list and may also be returned, and code is only stored.
     */
    class BankInfo {
        private String bid;
        private String name;
        private String code;
        private String icon;

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
