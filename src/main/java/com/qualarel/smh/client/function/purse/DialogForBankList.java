/*
 * Shows, in a dialog-styled activity, the bank cards passed in the "bank" parcelable list extra,
 * and returns the tapped row's index as "position" with RESULT_OK before finishing. onCreate sets
 * the layout first, because both the adapter and the click listener need bankListView. The adapter
 * shows the cards in the order given, so the returned position indexes the list the caller sent.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purse.beans.MyBankCard;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.ArrayList;

/**
 *  选择银行卡的列表，以对话框形式显示
 */
public class DialogForBankList extends FragmentActivity {

    private ListView bankListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAdapter();
        bindItemClick();
    }

    public void initView()
    {
        setContentView(R.layout.dialog_for_bank_list);
        bankListView = (ListView)findViewById(R.id.listView);
    }

    public void initAdapter()
    {
        Intent intent = getIntent();
        ArrayList<MyBankCard> listBeans = intent.getParcelableArrayListExtra("bank");
        LogUtil.log("DialogForBankList","listBeans="+listBeans.toString());
        BankCardAdapter adapter = new BankCardAdapter(this, listBeans);
        bankListView.setAdapter(adapter);
    }

    public void bindItemClick()
    {
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // 返回点击的位置
                Intent intent  = new Intent();
                intent.putExtra("position",position);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    class BankCardAdapter extends BaseAdapter{
        private ArrayList<MyBankCard> bankCards;
        private Context context;
        public BankCardAdapter(Context context,ArrayList<MyBankCard> bankCards){
            this.context = context;
            this.bankCards = bankCards;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return bankCards == null ? 0 : bankCards.size();
        }

        @Override
        public Object getItem(int position) {
            return bankCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position; the result passed back is also the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows keep their holder in the view tag, so the two TextViews are looked up
            // only once per inflated row.
            if(convertView==null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_for_select_bank_list_item,null);
                viewHolder.bankNameView = (TextView)convertView.findViewById(R.id.bank);
                viewHolder.numberView = (TextView)convertView.findViewById(R.id.num);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.bankNameView.setText(bankCards.get(position).getBankName());
            // Shows "尾号" followed by the last four characters of the account; for example, an
            // account ending in "1234" shows 尾号1234.
            viewHolder.numberView.setText("尾号"+bankCards.get(position).getBankAccount().substring(bankCards.get(position).getBankAccount().length()-4));
            return convertView;
        }

        class ViewHolder
        {
            TextView bankNameView,numberView;
        }
    }
}
