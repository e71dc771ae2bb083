/*
 * Lays out goods two per row: each list row holds a left and a right card with image, name and
 * price, and tapping a card opens that item's detail screen. getCount turns the item count into a
 * row count. getView maps row n to items 2n and 2n+1 and picks a binder: bindPair fills both
 * halves, while bindSingle fills only the left one and hides the right. Row views are recycled
 * through a holder kept in the view's tag, so each bind sets visibility, text and listeners again.
 */
package com.qualarel.smh.client.function.index.adapter;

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
import com.qualarel.smh.client.function.index.bean.GoodsItemBean;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsItemBean> goods;
    private LayoutInflater inflater;


    public GoodsGridAdapter(Context context, List<GoodsItemBean> goods) {
        this.context = context;
        this.goods = goods;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rounds up, so an odd last item gets a row of its own; for example, 5 goods give (5 + 1)
        // / 2 = 3 rows and 4 goods give 2.
        return goods != null && goods.size() > 0 ? (goods.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left item of the row, at index position * 2.
        return goods.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        // Parity decides whether the last row holds two items or one.
        boolean isEven = goods.size() % 2 == 0;
        final GoodsItemBean left = goods.get(position * 2);
        final GoodsItemBean right;
        // The right item exists only when index position * 2 + 1 is still inside the list; with 5
        // goods, row 2 has left index 4 and right index 5, which is past the end, so right stays
        // null.
        if ((position * 2 + 1) <= goods.size() - 1) {
            right = goods.get(position * 2 + 1);
        } else {
            right = null;
        }
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = inflater.inflate(R.layout.index_head_goods_item, null);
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
            holder = (GoodsViewHolder) convertView.getTag();
        }
        // Only the last row of an odd-sized list goes to bindSingle; by the index math above,
        // every other row has a right item, so bindPair is never handed a null right.
        if (getCount() != 0 && position == getCount() - 1) {
            if (isEven) {
                bindPair(holder, left, right);
            } else {
                bindSingle(holder, left);
            }
        } else {
            bindPair(holder, left, right);
        }
        return convertView;
    }

    private void bindPair(GoodsViewHolder holder, final GoodsItemBean left, final GoodsItemBean right) {
        // Both halves are made visible because a recycled row may come from an odd last row whose
        // right half was hidden.
        holder.leftLayout.setVisibility(View.VISIBLE);
        holder.rightLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getImage(), holder.leftImage, R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        ImageLoader.loadWithPlaceholder(context, right.getImage(), holder.rightImage, R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        holder.leftContent.setText(left.getName());
        holder.rightContent.setText(right.getName());
        // An empty or null price shows fallback text instead of a bare currency sign.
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

    private void bindSingle(GoodsViewHolder holder, final GoodsItemBean left) {
        holder.leftLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the right half's space in the layout, unlike GONE.
        holder.rightLayout.setVisibility(View.INVISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getImage(), holder.leftImage, R.drawable.smdd_place_350, R.drawable.smdd_place_350);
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

    class GoodsViewHolder {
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
