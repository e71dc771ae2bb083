/*
 * Fills a grid with one logo cell per supplier and opens that supplier's home screen when a cell
 * is tapped. getView uses the view-holder pattern. A new cell is inflated only when the grid
 * passes no recycled view, and its child views are looked up once and kept in the tag. Each later
 * call rebinds the logo and the click target for the current position.
 */
package com.qualarel.smh.client.function.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.bean.SupplierBean;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
    private Context context;
    private List<SupplierBean> categories;
    private LayoutInflater inflater;


    public CategoryGridAdapter(Context context, List<SupplierBean> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid; getItem and getView expect a non-null list whenever
        // they are called.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        final SupplierBean category = categories.get(position);
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.index_head_grid_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.container = (LinearLayout) convertView.findViewById(R.id.grid_ll);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        ImageLoader.loadWithPlaceholder(context, category.getLogo(), holder.icon, R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        // The listener is replaced on every bind, because a recycled cell would otherwise still
        // open the supplier it showed before.
        holder.container.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierHomeActivity.start(context,category.getId());
            }
        });
        return convertView;
    }

    /**
     * Holds a cell's child views, so findViewById runs once per inflated cell rather than on every
     * scroll.
     */
    class CategoryViewHolder {
        ImageView icon;
        LinearLayout container;
    }
}
