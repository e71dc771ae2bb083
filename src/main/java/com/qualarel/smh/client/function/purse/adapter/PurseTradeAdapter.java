/*
 * Binds wallet transaction records to list rows, one row per bean. Each bean's remark picks one of
 * three styles: "1" gets the 马蹄 label and an MT suffix, "2" gets the 零钱 label with a 元 suffix, and
 * anything else falls to the 嘚卡 style. The bean's fields are reused by position: name holds the
 * time string, phone the description, holder the amount and cardNo the tip text. Rows are recycled
 * through a holder stored in the view tag.
 */
package com.qualarel.smh.client.function.purse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purse.beans.PurseBankCardBean;

import java.util.List;

/**
 * 钱包交易记录适配器
 */
public class PurseTradeAdapter extends BaseAdapter {

    //交易类型
    private static String TYPE_MATI = "1";//码蹄
    private static String TYPE_LINGQIAN = "2";//零钱
    private static String TYPE_DIKA = "3";//嘚卡

    private Context context;
    private List<PurseBankCardBean> records;

    public PurseTradeAdapter(Context context, List<PurseBankCardBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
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
        PurseTradeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.purse_trade_detail_item, null);
            // The holder finds the child views once per inflated row and rides in the view tag for
            // reuse.
            holder = new PurseTradeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PurseTradeViewHolder) convertView.getTag();
        }

        // remark must be non-null, since equals is called on it. An unmatched value such as "3" or
        // "9" takes the last branch.
        String type = records.get(position).getRemark();
        if (type.equals(TYPE_MATI)) {//马蹄交易数据适配
            holder.typeText.setText("马蹄");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.color_ffdddd));
            holder.typeText.setBackgroundResource(R.drawable.purse_trade_detail_mati_bg);
            // Shows characters 5 to 15 of the time string, so a "yyyy-MM-dd HH:mm:ss" value
            // appears as "MM-dd HH:mm". Strings shorter than 16 characters throw.
            holder.timeText.setText(records.get(position).getName().substring(5, 16));
            holder.descText.setText(records.get(position).getPhone());
            // The amount is shown as stored with the MT suffix; the other two styles append 元
            // instead.
            holder.amountText.setText(records.get(position).getHolder() + "MT");
            holder.tipsText.setText(records.get(position).getCardNo());
        } else if (type.equals(TYPE_LINGQIAN)) {//零钱交易数据适配
            holder.typeText.setText("零钱");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.color_ccebfa));
            holder.typeText.setBackgroundResource(R.drawable.purse_trade_detail_lingqian_bg);
            holder.timeText.setText(records.get(position).getName().substring(5, 16));
            holder.descText.setText(records.get(position).getPhone());
            holder.amountText.setText(records.get(position).getHolder() + "元");
            holder.tipsText.setText(records.get(position).getCardNo());
        } else {//嘚卡交易数据适配
            holder.typeText.setText("嘚卡");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.color_fdf0d1));
            holder.typeText.setBackgroundResource(R.drawable.purse_trade_detail_dika_bg);
            holder.timeText.setText(records.get(position).getName().substring(5, 16));
            holder.descText.setText(records.get(position).getPhone());
            holder.amountText.setText(records.get(position).getHolder() + "元");
            holder.tipsText.setText(records.get(position).getCardNo());
        }
        // Each branch sets all five text views plus the label colour and background, so nothing
        // from the previous record survives recycling.
        return convertView;
    }

    /**
     * Public and static, so it holds no reference to the adapter; rootView is kept alongside the
     * looked-up children.
     */
    public static class PurseTradeViewHolder {
        public View rootView;
        public TextView typeText; //交易类型
        public TextView timeText; //交易时间
        public TextView amountText; //交易金额
        public TextView tipsText; //交易提示
        public TextView descText;//交易描述

        public PurseTradeViewHolder(View rootView) {
            this.rootView = rootView;
            this.typeText = (TextView) rootView.findViewById(R.id.tv_trade_type);
            this.descText = (TextView) rootView.findViewById(R.id.type_dis);
            this.timeText = (TextView) rootView.findViewById(R.id.time);
            this.amountText = (TextView) rootView.findViewById(R.id.money);
            this.tipsText = (TextView) rootView.findViewById(R.id.tips);
        }

    }

}
