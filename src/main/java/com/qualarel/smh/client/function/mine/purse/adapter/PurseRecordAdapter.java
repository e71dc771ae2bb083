/*
 * Lists wallet records as rows of time, amount, type and remark, with each field read from an
 * Address bean. Rows are recycled through a ViewHolder stored in the view's tag. The amount text
 * gets a plus sign only when its numeric value is positive.
 */
package com.qualarel.smh.client.function.mine.purse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.Address;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.List;

public class PurseRecordAdapter extends BaseAdapter {

    private List<Address> records = null;
    private Context context;

    public PurseRecordAdapter(Context context, List<Address> list) {
        LogUtil.log("PersonPurseXListViewAdapter", "beanList=" + list.toString());
        // Keeps the caller's list reference rather than a copy.
        this.records = list;
        this.context = context;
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
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, then its four text views are cached in a ViewHolder, so
            // recycled rows skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_purse_record, null);

            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.typeText = (TextView) convertView.findViewById(R.id.type);
            holder.remarkText = (TextView) convertView.findViewById(R.id.remake);
            convertView.setTag(holder);//保存View的状态
        } else {
            holder = (ViewHolder) convertView.getTag();//防止加载项混乱，重新获取View的状态
        }
        holder.timeText.setText(records.get(position).getCity());
        // getProvince must hold a decimal string for parseDouble. For example, "12.50" parses to
        // 12.5, which is above 0, so "+12.50" is shown. "0" shows as "0", and "-3" shows as "-3",
        // because the string itself is displayed, not the parsed double.
        double money = Double.parseDouble(records.get(position).getProvince());
        if (money > 0) {
            holder.moneyText.setText("+" + records.get(position).getProvince());
        } else if (money == 0) {
            holder.moneyText.setText(records.get(position).getProvince());
        } else {
            // a negative amount already carries its minus sign
            holder.moneyText.setText(records.get(position).getProvince());
        }
        holder.typeText.setText(records.get(position).getStreet());
        holder.remarkText.setText(records.get(position).getDistrict());
        return convertView;
    }

    class ViewHolder {
        TextView timeText;
        TextView moneyText;
        TextView typeText;
        TextView remarkText;
    }
}
