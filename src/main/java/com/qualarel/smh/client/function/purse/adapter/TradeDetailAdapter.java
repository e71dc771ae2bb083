/*
 * Binds trade-detail records to list rows, with each row's layout fixed by the type given at
 * construction. Type 1 shows serial as an MT amount, and types 2 and 3 show amount in 元. Both show
 * note as the description and a shortened addtime. Positive amounts gain a leading plus sign;
 * others are shown as stored.
 */
package com.qualarel.smh.client.function.purse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purse.beans.TradeDetailBean;

import java.util.List;

public class TradeDetailAdapter extends BaseAdapter {

    private Context context;
    private List<TradeDetailBean> records;
    /**
     * Only 1, 2 and 3 fill a row. Any other value leaves a new row with its layout defaults or a
     * recycled row with old text.
     */
    private int type;

    public TradeDetailAdapter(Context context, List<TradeDetailBean> records, int type) {
        this.context = context;
        this.records = records;
        this.type = type;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeDetailViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dk_trade_detail_item, null);
            holder = new TradeDetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TradeDetailViewHolder) convertView.getTag();
        }

        if (type == 1) {//码蹄交易明细数据适配
            // serial must parse as a float or this throws. For example, "12.5" becomes "+12.5MT",
            // "-3" stays "-3MT" and "0" shows "0MT".
            Float amount = Float.parseFloat(records.get(position).getSerial());
            holder.typeText.setText(records.get(position).getNote());
            // Characters 5 to 15 of addtime, so "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm".
            // Shorter strings throw.
            holder.timeText.setText(records.get(position).getAddtime().substring(5, 16));
            if (amount > 0) {
                holder.moneyText.setText("+" + records.get(position).getSerial() + "MT");
            } else {
                holder.moneyText.setText(records.get(position).getSerial() + "MT");
            }
        }

        if (type == 2 || type == 3) {//零钱和嘚卡交易明细数据适配
            holder.timeText.setText(records.get(position).getAddtime().substring(5, 16));
            // The same sign rule applied to amount: "8" shows "+8元" and "-8" shows "-8元".
            if (Float.valueOf(Float.parseFloat(records.get(position).getAmount())) > 0) {
                holder.moneyText.setText("+" + records.get(position).getAmount() + "元");
            } else {
                holder.moneyText.setText(records.get(position).getAmount() + "元");
            }
            holder.typeText.setText(records.get(position).getNote());
        }
        return convertView;
    }

    /**
     * Looked up once per inflated row and kept in the view tag.
     */
    public static class TradeDetailViewHolder {
        public View rootView;
        public TextView typeText;
        public TextView moneyText;
        public TextView timeText;
        public TextView tipsText;

        public TradeDetailViewHolder(View rootView) {
            this.rootView = rootView;
            this.typeText = (TextView) rootView.findViewById(R.id.type_dis);
            this.timeText = (TextView) rootView.findViewById(R.id.time);
            this.moneyText = (TextView) rootView.findViewById(R.id.money);
            this.tipsText = (TextView) rootView.findViewById(R.id.tips);
        }

    }

}
