/*
 * Builds a four-cell grid of order shortcuts. The constructor has FunctionItemFactory turn the
 * first OrderSummary into labelled items, each with an icon and an Intent for PurchaseOrder.
 * getView binds those items into recycled cells with screen-scaled sizes. openItem, shaped like an
 * item-click callback, starts the tapped item's Intent with its index after a one-second debounce.
 * The items are built once, so later changes to orderStats show only in a new adapter.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.function.mine.bean.OrderSummary;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;

import java.util.ArrayList;
import java.util.List;

public class MineFunctionAdapter extends BaseAdapter {

    private Context context;
    private List<FunctionItem> functionItems;
    private List<OrderSummary> orderStats;
    /**
     * Time in milliseconds of the last accepted openItem call; the starting 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;

    /**
     * orderStats must hold at least one entry, because the item labels read element 0 while the
     * items are built here.
     */
    public MineFunctionAdapter(Context context, List<OrderSummary> orderStats) {
        this.context = context;
        this.orderStats = orderStats;
        FunctionItemFactory functionItemFactory = new FunctionItemFactory();
        functionItems = functionItemFactory.buildItems();
    }

    @Override
    public int getCount() {
        return functionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return functionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder holder;
        // Reuses the holder stored in a recycled cell's tag, so the findViewById lookups run only
        // when a cell is first inflated.
        if (convertView == null) {
            holder = new FunctionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gr_function_item, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imv);
            holder.layoutView = (LinearLayout) convertView.findViewById(R.id.ll_fun);
            convertView.setTag(holder);
        } else {
            holder = (FunctionViewHolder) convertView.getTag();
        }
        //缩放
        holder.layoutView.getLayoutParams().height = DisplayUtils.scaleForScreen(180);
        // The unit is raw pixels (COMPLEX_UNIT_PX), so the value returned by
        // DisplayUtils.scaleForScreen is applied with no further density conversion.
        holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(20));
        holder.iconView.setImageResource(functionItems.get(position).getIconRes());
        holder.labelView.setText(functionItems.get(position).getName());
        return convertView;
    }

    class FunctionViewHolder {
        TextView labelView;
        ImageView iconView;
        LinearLayout layoutView;
    }

    /**
     * Ignores taps within 1000 ms of the last accepted one: taps at t=5000 and t=5600 launch once,
     * and a tap at t=6001 launches again. The context must be an Activity, because it is cast
     * without a check.
     */
    public void openItem(AdapterView<?> parent, final View view, int position, long id) {
        long t = System.currentTimeMillis();
        if (t - lastClickTime > 1000) {
            lastClickTime = t;
            FunctionItem item = functionItems.get(position);
            Activity activity = (Activity) context;
            // The extra is written into the item's own Intent, so every launch overwrites the same
            // object. The index is 1-based, so the first cell sends 1.
            item.getIntent().putExtra("index", position + 1);
            activity.startActivity(item.getIntent());
        }
    }

    /**
     * Row model with no setters: a display label, a drawable id and the Intent to start.
     */
    class FunctionItem {
        private String name;
        private int iconRes;
        private Intent intent;

        public FunctionItem(String name, int iconRes, Intent intent) {
            this.name = name;
            this.iconRes = iconRes;
            this.intent = intent;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public Intent getIntent() {
            return intent;
        }

    }

    class FunctionItemFactory {
        private List<FunctionItem> items;

        /**
         * Each call replaces the list. Every label appends a value read from orderStats element 0;
         * for example, a first entry whose getOrderNo() is 3 gives 待付款(3). All four items target
         * PurchaseOrder and differ only in label and icon, plus the index extra that openItem
         * adds.
         */
        public List<FunctionItem> buildItems() {
            items = new ArrayList<FunctionItem>();
            items.add(new FunctionItem("待付款(" + orderStats.get(0).getOrderNo() + ")", R.drawable.xx_ico_daifukuan, new Intent(context, PurchaseOrder.class)));
            items.add(new FunctionItem("待发货(" + orderStats.get(0).getOrderTotal() + ")", R.drawable.xx_ico_daifahuo, new Intent(context, PurchaseOrder.class)));
            items.add(new FunctionItem("待确认收货(" + orderStats.get(0).getStatus() + ")", R.drawable.xx_ico_daishouhuo, new Intent(context, PurchaseOrder.class)));
            items.add(new FunctionItem("已完成(" + orderStats.get(0).getCreateTime() + ")", R.drawable.xx_ico_yiwancheng, new Intent(context, PurchaseOrder.class)));
            return items;
        }

    }

}
