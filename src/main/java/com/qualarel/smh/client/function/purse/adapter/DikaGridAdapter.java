/*
 * Grid adapter that shows a list of labels and highlights at most one of them. The highlighted
 * index lives in selectedPosition. setSelectedPosition only stores it, so the grid changes only
 * when the caller next makes it redraw, for example via notifyDataSetChanged.
 */
package com.qualarel.smh.client.function.purse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;

import java.util.List;

/**
 * 此类是卡充值方式的Adapter
 *
 */
public class DikaGridAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    // 记录选中的position，初始化为-1
    private int selectedPosition = -1;

    public DikaGridAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the cell count.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DikaGridViewHolder holder;
        if (view == null) {
            holder = new DikaGridViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.recharge_dika_grid_item, null);
            holder.label = (TextView) view.findViewById(R.id.dika_grid_item_tv);
            holder.container = (RelativeLayout) view.findViewById(R.id.dika_grid_item_ry);
            holder.image = (ImageView) view.findViewById(R.id.dika_grid_item_iv);
            view.setTag(holder);
        } else {
            holder = (DikaGridViewHolder) view.getTag();
        }
        holder.label.setText(items.get(i));

        //设置textview状态 ，背景 ，
        if (i == selectedPosition) {
            // Selected cell: red text on the drawable background. Since -1 never equals a
            // position, nothing is highlighted until a selection is set.
            holder.label.setTextColor(Color.parseColor("#ff5555"));
            holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_dika_grid_item));
        } else {
            // Unselected cells are reset to grey on white because a recycled view may still carry
            // the highlight.
            holder.label.setTextColor(Color.parseColor("#999999"));
            holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return view;
    }

    /**
     * Any int is accepted; a value outside 0..count-1 simply leaves every cell unhighlighted.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private class DikaGridViewHolder {
        private TextView label;
        private RelativeLayout container;
        private ImageView image;
    }
}
