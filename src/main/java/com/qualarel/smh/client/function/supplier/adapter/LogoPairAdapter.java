/*
 * Lays out suppliers two per row in a list, showing each supplier's logo and name. getCount halves
 * the list, rounding up. getView pairs the suppliers at flat indexes 2·position and 2·position+1
 * and reuses a holder cached in the row's tag. bindPair fills both halves, and bindSingle fills
 * only the left half for the last row of an odd-sized list. Tapping a half opens that supplier's
 * home screen by id.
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
import com.qualarel.smh.client.function.index.bean.SupplierBean;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.SafeClickListener;

import java.util.List;

/**
 * 类    名：LogoPairAdapter <br/>
 * 功    能：供应商列表 <br/>
 */
public class LogoPairAdapter extends BaseAdapter {

    private Context context;
    private List<SupplierBean> logos;
    private LayoutInflater inflater;

    public LogoPairAdapter(Context context, List<SupplierBean> logos) {
        this.context = context;
        this.logos = logos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rows are half the supplier count rounded up: 7 suppliers give (7+1)/2 = 4 rows; a null
        // or empty list gives 0.
        return logos != null && logos.size() > 0 ? (logos.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the left supplier of the row, at flat index position*2.
        return logos.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isEven = logos.size() % 2 == 0;
        final SupplierBean left = logos.get(position * 2);
        // Right is null when 2·position+1 is past the last index; with 7 suppliers, row 3 checks 7
        // > 6 and gets null.
        final SupplierBean right = (position * 2 + 1 > logos.size() - 1) ? null : logos.get
                (position * 2 + 1);

        LogoPairHolder holder;
        // Child views are looked up only when the row is first inflated; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            holder = new LogoPairHolder();
            convertView = inflater.inflate(R.layout.supplier_logo_item, null);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_ll);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_content);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_ll);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_content);
            convertView.setTag(holder);
        } else {
            holder = (LogoPairHolder) convertView.getTag();
        }

        // The single branch is taken only for the last row when the count is odd; every other row
        // has an in-range right index, so right is non-null in bindPair.
        if (getCount() == 0 || position != getCount() - 1 || isEven) {
            bindPair(holder, left, right);
        } else {
            bindSingle(holder, left);
        }
        return convertView;
    }

    private void bindPair(LogoPairHolder holder, final SupplierBean left, final SupplierBean right) {
        // Resets the right half to visible because a recycled row may have been hidden by
        // bindSingle.
        holder.leftLayout.setVisibility(View.VISIBLE);
        holder.rightLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getLogo(), holder.leftImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        ImageLoader.loadWithPlaceholder(context, right.getLogo(), holder.rightImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        // A null or empty supplier name clears the text, so a recycled row does not keep a
        // previous supplier's name.
        if (!TextUtils.isEmpty(left.getSupplierName())) {
            holder.leftContent.setText(left.getSupplierName());
        } else {
            holder.leftContent.setText("");
        }

        if (!TextUtils.isEmpty(right.getSupplierName())) {
            holder.rightContent.setText(right.getSupplierName());
        } else {
            holder.rightContent.setText("");
        }
        // Listeners are replaced on every bind so that a tap opens the supplier shown now, not the
        // one a recycled row held before.
        holder.leftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierHomeActivity.start(context, left.getId());
            }
        });

        holder.rightLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierHomeActivity.start(context, right.getId());
            }
        });

    }

    private void bindSingle(LogoPairHolder holder, final SupplierBean left) {
        holder.leftLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the right half's space in the layout, so the lone left item takes only
        // its own half.
        holder.rightLayout.setVisibility(View.INVISIBLE);
        ImageLoader.loadWithPlaceholder(context, left.getLogo(), holder.leftImage,
                R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        if (!TextUtils.isEmpty(left.getSupplierName())) {
            holder.leftContent.setText(left.getSupplierName());
        } else {
            holder.leftContent.setText("");
        }
        holder.leftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierHomeActivity.start(context, left.getId());
            }
        });
    }

    /**
     * Caches the six child views of one logo row so view lookup happens once per inflated row.
     */
    class LogoPairHolder {

        LinearLayout leftLayout;

        ImageView leftImage;

        TextView leftContent;

        LinearLayout rightLayout;

        ImageView rightImage;

        TextView rightContent;
    }
}
