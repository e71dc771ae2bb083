/*
 * Shows a supplier's goods one per grid cell. Each cell loads the item's image, name and price
 * into views cached in a holder on the cell's tag, and opens the goods detail screen for that
 * item's id when tapped. SupplierListAdapter creates one of these for each supplier row, with at
 * most three goods.
 */
package com.qualarel.smh.client.function.supplier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.supplier.model.SupplierBean;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.List;

/**
 * 类    名：SupplierGoodsGridAdapter <br/>
 * 功    能：供应商商品网格适配器 <br/>
 */
public class SupplierGoodsGridAdapter extends BaseAdapter {

    private Context context;
    private List<SupplierBean.Goods> goods;
    private LayoutInflater inflater;

    public SupplierGoodsGridAdapter(Context context, List<SupplierBean.Goods> goods) {
        this.context = context;
        this.goods = goods;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid; getItem and getView still index the list directly.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SupplierBean.Goods item = goods.get(position);
        GoodsGridHolder holder;
        // Views are looked up once per inflated cell; recycled cells reuse the holder from the
        // tag.
        if (convertView == null) {
            holder = new GoodsGridHolder();
            convertView = inflater.inflate(R.layout.supplier_goods_grid_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.good_ll);
            convertView.setTag(holder);
        } else {
            holder = (GoodsGridHolder) convertView.getTag();
        }
        ImageLoader.loadWithPlaceholder(context, item.getImage(), holder.image,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        holder.content.setText(item.getName());

        // A null or empty price shows fallback text; otherwise the price is prefixed with the
        // full-width ￥ sign, not the ¥ used by the pair adapters.
        if (!TextUtils.isEmpty(item.getPrice())) {
            holder.price.setText("￥" + item.getPrice());
        } else {
            holder.price.setText("暂无价格信息");
        }

        // The listener is set again on each bind so a recycled cell opens the item it currently
        // displays.
        holder.goodsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                GoodsDetailActivity.start(context, item.getId(), "1", "1");
            }
        });
        return convertView;
    }

    /**
     * Holds one cell's image, name, price and clickable container views.
     */
    class GoodsGridHolder {

        ImageView image;

        TextView content;

        TextView price;

        LinearLayout goodsLayout;

    }
}
