/*
 * Lists the signed-in user's bank cards from the server and opens a detail screen for the tapped
 * card. initData hides the content and calls loadBankCards, whose success callback turns the
 * "data" array into MyBankCard objects, switches between the list and the empty view, and installs
 * a new adapter. When the list is empty, it also stores isBindCard = false in the saved login
 * info. The static needReload flag, set by the detail and bind screens after a change, makes
 * onResume fetch the list again. The title bar's add button starts card binding by opening
 * password verification marked FROM_BIND_LIST.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.function.purse.beans.MyBankCard;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的银行卡
public class BankListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Wraps the whole screen content; hidden until the first successful response.
     */
    private LinearLayout contentLayout;
    /**
     * Shown in place of the list when the server returns no cards.
     */
    private LinearLayout emptyView;
    private View topBar;

    private WalletApi walletApi;
    /**
     * Replaced on every successful load; the item click handler reads it by position, and it is
     * the same list the adapter shows.
     */
    private List<MyBankCard> bankCards = null;

    /**
     * Static and shared: BankDetailActivity and BindCardActivity set it after a change, and
     * onResume clears it after starting a reload.
     */
    public static boolean needReload = false;

    @Override
    protected void onResume() {
        LogUtil.d("BankListActivity", "reload=" + needReload);
        if (needReload) {
            // The flag is cleared as soon as the request is queued, so a failed reload is not
            // retried on the next resume.
            loadBankCards();
            needReload = false;
        }
        super.onResume();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_person_bank_list);
        TitleBar.addTitle(this, "我的银行卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.selector_icon_addserviceitem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a card first goes through password verification, marked as coming from
                // this list.
                Intent intent = new Intent(BankListActivity.this, VerificationPwdActivity.class);
                intent.putExtra("from", VerificationPwdActivity.FROM_BIND_LIST);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        topBar = findViewById(R.id.loPSCTop);
        contentLayout = (LinearLayout) findViewById(R.id.quanju_ll);
        emptyView = (LinearLayout) findViewById(R.id.ll_purse_no);
    }

    @Override
    public void initData() {
        walletApi = ServiceFactory.createService(WalletApi.class);

        // Kept hidden until loadBankCards succeeds, which makes it visible.
        contentLayout.setVisibility(View.GONE);
        loadBankCards();
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Each field of the tapped card is passed under the extra key that
                // BankDetailActivity reads in initData.
                intent.putExtra("bank_icon", bankCards.get(position).getIcon());
                intent.putExtra("bank_name", bankCards.get(position).getBankName());
                intent.putExtra("bank_num", bankCards.get(position).getBankAccount());
                intent.putExtra("name", bankCards.get(position).getAccountName());
                intent.putExtra("bank_sub_name", bankCards.get(position).getAddress());
                intent.putExtra("cid", bankCards.get(position).getCid());

                intent.setClass(BankListActivity.this, BankDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取我的银行卡
     */
    public void loadBankCards() {
        Map<String, String> params = new HashMap<String, String>();
        // The request carries only the signed-in user's id.
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());

        walletApi.getMyCards(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(result.getJsonStr()));

                    contentLayout.setVisibility(View.VISIBLE);
                    // A missing "data" array leaves bankCards empty, so the empty view is shown.
                    JSONArray bankCardItems = jsonHelper.getJsonArray("data");
                    bankCards = new ArrayList<>();
                    if (bankCardItems != null) {
                        // A bad item stops the loop; cards parsed before it are kept and shown.
                        try {
                            for (int i = 0; i < bankCardItems.length(); i++) {
                                JSONObject bankCardItem = bankCardItems.getJSONObject(i);
                                JsonHelper myBankCardHelper = new JsonHelper(bankCardItem);
                                MyBankCard bankCard = new MyBankCard();
                                // Each server key maps to one MyBankCard field; "address" becomes
                                // the branch name shown on the detail screen.
                                bankCard.setBid(myBankCardHelper.getString("bid"));
                                bankCard.setCid(myBankCardHelper.getString("cid"));
                                bankCard.setIcon(myBankCardHelper.getString("icon"));
                                bankCard.setBankAccount(myBankCardHelper.getString("bankaccount"));
                                bankCard.setBankName(myBankCardHelper.getString("bankname"));
                                bankCard.setAccountName(myBankCardHelper.getString("accountname"));
                                bankCard.setIsDefault(myBankCardHelper.getString("isdefault"));
                                bankCard.setAddress(myBankCardHelper.getString("address"));
                                bankCards.add(bankCard);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty result also writes isBindCard = false into the saved login info, so
                    // the stored flag follows the server.
                    if (bankCards.size() == 0) {
                        MemberModel memberModel = ClientApplication.getInstance().loadLoginInfo();
                        memberModel.setIsBindCard(false);
                        ClientApplication.getInstance().saveLoginInfo(memberModel);

                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // A new adapter is built for each load over the fresh list, not updated in
                    // place.
                    BankCardAdapter bankCardAdapter = new BankCardAdapter(BankListActivity.this, bankCards);
                    listView.setAdapter(bankCardAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing; on the first load the content stays hidden.
            @Override
            public void onFail(ResultBean result) {

            }
        });
    }

    /**
     * Adapter over a fixed list of cards; a row shows the icon, the bank name, the last four
     * account digits and a default marker.
     */
    class BankCardAdapter extends BaseAdapter {
        private Context context;
        private List<MyBankCard> cards;

        public BankCardAdapter(Context context, List<MyBankCard> cards) {
            this.context = context;
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is given for reuse; its child views are cached
            // in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_bank_list, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.bank_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.bank_name);
                holder.numView = (TextView) convertView.findViewById(R.id.bank_num);
                holder.defaultView = (ImageView) convertView.findViewById(R.id.isDefault);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is loaded only when the card has a non-empty icon URL.
            if (cards.get(position).getIcon() != null && !"".equals(cards.get(position).getIcon())) {
                //动态加载银行icon
                ImageLoader.load(context, cards.get(position).getIcon(), holder.iconView);
            }
            holder.nameView.setText(cards.get(position).getBankName());
            // Same last-four display as the detail screen, e.g. "6222021234567890" gives "尾号7890".
            holder.numView.setText("尾号" + cards.get(position).getBankAccount().substring(cards.get(position).getBankAccount().length() - 4));

            // Only the string "1" shows the default marker; any other value, including null, hides
            // it.
            if ("1".equals(cards.get(position).getIsDefault())) {
                holder.defaultView.setVisibility(View.VISIBLE);
            } else {
                holder.defaultView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView numView;
            ImageView defaultView;
        }
    }
}
