/*
 * Fills a ListView with one row per ProductItem. Recycled rows keep a holder in their tag, so each
 * row's four TextViews are looked up only once, when the row is first inflated.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.ProductItem;

import java.util.List;

/**
 * 供应商－我的代理商
 */

public class AgentManageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductItem> items;

    /**
     * The list is stored by reference, not copied. Code that changes it must call
     * notifyDataSetChanged for the rows to refresh.
     */
    public AgentManageAdapter(List<ProductItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; getView reads rows directly from items instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AgentViewHolder holder;
        if (view == null) {
            holder = new AgentViewHolder();
            view = inflater.inflate(R.layout.adapter_agent_manage, null);
            holder.nameText = (TextView) view.findViewById(R.id.agent_name);
            holder.typeText = (TextView) view.findViewById(R.id.agent_type);
            holder.priceText = (TextView) view.findViewById(R.id.agent_price);
            holder.timeText = (TextView) view.findViewById(R.id.agent_time);
            view.setTag(holder);
        } else {
            holder = (AgentViewHolder) view.getTag();
        }
        // A recycled view still shows its previous row, so all four fields are set on every call.
        // The type view shows the price field, and the price view shows the specifications field
        // after a ¥ sign.
        ProductItem item = items.get(i);
        holder.nameText.setText(item.getName());
        holder.typeText.setText(item.getPrice());
        holder.priceText.setText("￥" +item.getSpecifications());
        holder.timeText.setText(item.getRemark());
        return view;
    }

    class AgentViewHolder {
        public TextView nameText;
        public TextView typeText;
        public TextView priceText;
        public TextView timeText;
    }
}
