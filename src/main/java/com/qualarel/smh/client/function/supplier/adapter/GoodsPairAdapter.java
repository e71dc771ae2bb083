/*
 * Lays out supplier goods two per row in a list. getCount halves the item list, rounding up.
 * getView takes the items at flat indexes 2·position and 2·position+1, reuses a holder cached in
 * the row's tag, then calls bindPair to fill both halves, or bindSingle for the lone trailing item
 * of an odd-sized list. Each filled half loads the item's image, name and price, and opens the
 * goods detail screen for that item's id when tapped.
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
import com.qualarel.smh.client.function.supplier.model.SupplierPageResult;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.List;

/**
 * 类    名：GoodsPairAdapter <br/>
 * 功    能：商品列表适配器 <br/>
 */
public class GoodsPairAdapter extends BaseAdapter {

    private Context context;
    private List<SupplierPageResult.SupplierItem> goods;
    private LayoutInflater inflater;

    public GoodsPairAdapter(Context context, List<SupplierPageResult.SupplierItem> goods) {
        this.context = context;
        this.goods = goods;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Row count is the item count halved and rounded up: 5 items give (5+1)/2 = 3 rows, 4
        // items give 2 rows, and a null or empty list gives 0.
        return goods != null && goods.size() > 0 ? (goods.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left item of a row, found at flat index position*2.
        return goods.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With an even item count every row, including the last, has a right partner.
        boolean evenCount = goods.size() % 2 == 0;
        final SupplierPageResult.SupplierItem left = goods.get(position * 2);
        // Right is null when index 2·position+1 runs past the end; with 5 items, position 2 checks
        // 5 > 4, so right is null.
        final SupplierPageResult.SupplierItem right = (position * 2 + 1 > goods.size() - 1) ? null :
                goods.get(position * 2 + 1);
        GoodsPairHolder holder;
        // A newly inflated row looks up its child views once and stores them in a holder on the
        // view's tag; recycled rows read the holder back instead of searching again.
        if (convertView == null) {
            holder = new GoodsPairHolder();
            convertView = inflater.inflate(R.layout.supplier_home_goods_item, null);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_ll);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_content);
            holder.leftPrice = (TextView) convertView.findViewById(R.id.left_price);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_ll);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_content);
            holder.rightPrice = (TextView) convertView.findViewById(R.id.right_price);

            convertView.setTag(holder);
        } else {
            holder = (GoodsPairHolder) convertView.getTag();
        }

        // Only the last row of an odd-sized list takes the single branch; with 5 items, position 2
        // equals getCount()-1 = 2 and evenCount is false. In every other row, index 2·position+1
        // is in range, so right is never null when bindPair runs.
        if (getCount() == 0 || position != getCount() - 1 || evenCount) {
            bindPair(holder, left, right);
        } else {
            bindSingle(holder, left);
        }

        return convertView;
    }

    private void bindPair(GoodsPairHolder holder, final SupplierPageResult.SupplierItem left,
                          final SupplierPageResult.SupplierItem right) {
        // Both halves are made visible again because a recycled row may have had its right half
        // hidden by bindSingle.
        holder.leftLayout.setVisibility(View.VISIBLE);
        holder.rightLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getFace(), holder.leftImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        ImageLoader.loadWithPlaceholder(context, right.getFace(), holder.rightImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        holder.leftContent.setText(left.getName());
        holder.rightContent.setText(right.getName());

        // A null or empty price shows a fixed fallback text instead of a ¥-prefixed value.
        if (!TextUtils.isEmpty(left.getPrice())) {
            holder.leftPrice.setText("¥" + left.getPrice());
        } else {
            holder.leftPrice.setText("暂无价格信息");
        }

        if (!TextUtils.isEmpty(right.getPrice())) {
            holder.rightPrice.setText("¥" + right.getPrice());
        } else {
            holder.rightPrice.setText("暂无价格信息");
        }

        // Listeners are set again on each bind so that a recycled row opens the items it currently
        // shows, captured through the final parameters.
        holder.leftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                GoodsDetailActivity.start(context, left.getId(), "1", "1");
            }
        });
        holder.rightLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                GoodsDetailActivity.start(context, right.getId(), "1", "1");
            }
        });
    }

    private void bindSingle(GoodsPairHolder holder, final SupplierPageResult.SupplierItem left) {
        holder.leftLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the right half but keeps its space in the layout, unlike GONE; its old
        // text, image and listener stay on the view, just hidden.
        holder.rightLayout.setVisibility(View.INVISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getFace(), holder.leftImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        holder.leftContent.setText(left.getName());

        if (!TextUtils.isEmpty(left.getPrice())) {
            holder.leftPrice.setText("¥" + left.getPrice());
        } else {
            holder.leftPrice.setText("暂无价格信息");
        }

        holder.leftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                GoodsDetailActivity.start(context, left.getId(), "1", "1");
            }
        });
    }

    /**
     * Caches the eight child views of one two-item row so findViewById runs only when the row is
     * first inflated.
     */
    class GoodsPairHolder {

        LinearLayout leftLayout;

        ImageView leftImage;

        TextView leftContent;

        TextView leftPrice;

        LinearLayout rightLayout;

        ImageView rightImage;

        TextView rightContent;

        TextView rightPrice;

    }
}
