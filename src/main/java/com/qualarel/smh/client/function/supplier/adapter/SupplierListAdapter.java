/*
 * Lists suppliers one per row. Each row shows the supplier's logo, name, sales and goods count, a
 * grid previewing up to three goods, and an entry control that opens the supplier's home screen.
 * getView reuses a holder cached in the row's tag. For each bound row it builds a new
 * SupplierGoodsGridAdapter over a slice of that supplier's goods, held in the shared goods field.
 */
package com.qualarel.smh.client.function.supplier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.function.supplier.model.SupplierBean;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.GridViewForScrollView;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类    名：SupplierListAdapter <br/>
 * 功    能：供应商列表适配器 <br/>
 */
public class SupplierListAdapter extends BaseAdapter {
    private Context context;
    private List<SupplierBean> suppliers;
    /**
     * Holds the goods slice for the row being bound; each getView overwrites it, so it never
     * belongs to one row for long.
     */
    private List<SupplierBean.Goods> goods;
    private LayoutInflater inflater;

    public SupplierListAdapter(Context context, List<SupplierBean> suppliers) {
        this.context = context;
        this.suppliers = suppliers;
        // Starts as an empty list so the field is not null before any row has been bound.
        this.goods = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return suppliers == null ? 0 : suppliers.size();
    }

    @Override
    public Object getItem(int position) {
        return suppliers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SupplierBean supplier = suppliers.get(position);
        SupplierHeadHolder holder;
        if (convertView == null) {
            holder = new SupplierHeadHolder();
            convertView = inflater.inflate(R.layout.supplier_item_head_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.supplier_img);
            holder.name = (TextView) convertView.findViewById(R.id.supplier_name);
            holder.sale = (TextView) convertView.findViewById(R.id.sale);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.into = (TextView) convertView.findViewById(R.id.into);
            holder.gridView = (GridViewForScrollView) convertView.findViewById(R.id.gridView);
            convertView.setTag(holder);
        } else {
            holder = (SupplierHeadHolder) convertView.getTag();
        }
        ImageLoader.loadWithPlaceholder(context, supplier.getLogo(), holder.image,
                R.drawable.smdd_place_180, R.drawable.smdd_place_180);
        holder.name.setText(supplier.getName());
        // A null or empty sales value displays as zero sales rather than leaving the label blank.
        if (!TextUtils.isEmpty(supplier.getSales())) {
            holder.sale.setText("销售" + supplier.getSales());
        } else {
            holder.sale.setText("销售0");
        }

        // The total label wraps the goods count in fixed text; a missing count shows 0.
        if (!TextUtils.isEmpty(supplier.getCounts())) {
            holder.total.setText("共" + supplier.getCounts() + "件商品");
        } else {
            holder.total.setText("共0件商品");
        }

        // getGoods() is read without a null check, so each supplier is expected to carry a goods
        // list, possibly empty.
        if (supplier.getGoods().size() > 0) {
            // The preview is capped at the first three goods; with 5 goods, subList(0, 3) keeps
            // indexes 0, 1 and 2 as a view over the supplier's own list.
            if (supplier.getGoods().size() > 3) {
                goods = supplier.getGoods().subList(0, 3);
            } else {
                goods = supplier.getGoods();
            }

            holder.gridView.setVisibility(View.VISIBLE);
            // A fresh grid adapter is created on every bind, so a recycled row shows only the
            // current supplier's goods.
            holder.gridView.setAdapter(new SupplierGoodsGridAdapter(context, goods));
        } else {
            // GONE removes the grid's space entirely when the supplier has no goods.
            holder.gridView.setVisibility(View.GONE);
        }
        // Only the entry control opens the supplier home; the listener is set again on each bind
        // to follow row recycling.
        holder.into.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierHomeActivity.start(context, supplier.getId());
            }
        });

        return convertView;
    }

    /**
     * Caches one supplier row's logo, labels, entry control and goods grid so view lookup happens
     * once per inflated row.
     */
    class SupplierHeadHolder {

        ImageView image;

        TextView name;

        TextView sale;

        TextView total;

        TextView into;

        GridViewForScrollView gridView;
    }
}
