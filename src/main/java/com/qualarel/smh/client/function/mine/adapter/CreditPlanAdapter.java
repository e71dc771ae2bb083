/*
 * Lists credit-plan orders with a checkbox per row, and tracks the selection in two structures: a
 * boolean array indexed by position, and a list of the selected OrderItem objects. A row checkbox
 * change and selectAll both update these two structures, then report the selected list to an
 * optional RecordsLoadedCallback. getSelectedIds joins one field of each selected item into a
 * comma-separated string. Each row's button opens PurchaseOrderDetailActivity for that order.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.OrderGroup.OrderItem;
import com.qualarel.smh.client.function.mine.records.callback.RecordsLoadedCallback;
import com.qualarel.smh.client.function.mine.order.PurchaseOrderDetailActivity;
import com.qualarel.smh.client.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreditPlanAdapter extends BaseAdapter {
    ArrayList<OrderItem> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Sized once in the constructor from items.size(), so it lines up with positions only while
     * the list keeps that length. getView and selectAll both index it by position.
     */
    boolean[] checked;
    /**
     * Holds selected items in the order they were checked; getSelectedIds keeps that order.
     */
    ArrayList<OrderItem> selected;
    RecordsLoadedCallback listener;

    public CreditPlanAdapter(Context context, ArrayList<OrderItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.checked = new boolean[items.size()];
        this.selected = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CreditPlanViewHolder holder;
        if (view == null) {
            holder = new CreditPlanViewHolder();
            view = inflater.inflate(R.layout.credit_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.moneyText = (TextView) view.findViewById(R.id.tv_money);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            holder.goButton = (Button) view.findViewById(R.id.btGo);
            view.setTag(holder);
        } else {
            holder = (CreditPlanViewHolder) view.getTag();
        }
        // The old listener is cleared before setChecked. Otherwise restoring a recycled row's
        // state would fire the listener captured for the row's previous position and alter its
        // flag and the selected list.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked[position]);

        final OrderItem item = items.get(position);
        // The name view shows the count field, the money view the product code, and the time view
        // the image URL field read as an end date.
        holder.nameText.setText(item.getCount());
        holder.timeText.setText(formatRemainingDays(item.getImageUrl()));
        holder.moneyText.setText(item.getProductCode());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checked[position] = b;
                if (checked[position]) {
                    selected.add(item);
                } else {
                    selected.remove(item);
                }
                notifyListener();
            }
        });
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The id extra carries the item's unit-price field.
                intent.putExtra("id", item.getUnitPrice());
                intent.setClass(context, PurchaseOrderDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Parses time as yyyy-MM-dd HH:mm:ss and divides the gap to now by 86,400,000 ms, with integer
     * division truncating toward zero. An end time 2.5 days ahead gives 2 and the remaining label.
     * One 1.5 days past gives -1, so the overdue label shows 1. Anything less than a day either
     * way gives 0 and the remaining label. A string that fails to parse gives an empty label.
     */
    private String formatRemainingDays(String time) {
        long remainingDays;
        String text = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            Date endTime = formatter.parse(time);
            remainingDays = (endTime.getTime() - currentDate.getTime()) / (24 * 60 * 60 * 1000);
            if(remainingDays >= 0){
                text += "剩余" + remainingDays + "天";
            }else{
                remainingDays = Math.abs(remainingDays);
                text += "逾期" + remainingDays + "天";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return text;
    }

    class CreditPlanViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView timeText;
        TextView moneyText;
        Button goButton;
    }

    /**
     * Overwrites every flag and rebuilds selected from the whole items list, so selecting all
     * after some manual checks leaves no duplicates. The redraw from notifyDataSetChanged does not
     * change selected again, because getView detaches listeners before calling setChecked.
     */
    public void selectAll(boolean isCheck) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = isCheck;
        }
        selected.clear();
        if (isCheck) {
            selected.addAll(items);
        }
        notifyDataSetChanged();
        notifyListener();
    }

    /**
     * Passes the live selected list rather than a copy, so the callback sees later changes to it.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onRecordsLoaded(selected);
        }
    }


    public void setListener(RecordsLoadedCallback listener) {
        this.listener = listener;
    }

    /**
     * Selected items with product names 12 and 34 give "12,34". The length check above 1 strips
     * the trailing comma, and with nothing selected the result is an empty string.
     */
    public String getSelectedIds() {
        String result = "";
        if (this.selected != null) {
            for (int i = 0; i < this.selected.size(); i++) {
                result += this.selected.get(i).getProductName() + ",";
            }
            if (result.length() > 1) result = result.substring(0, result.length() - 1);
        }
        LogUtil.log("CreditPlanActivity", result);
        return result;
    }

}
