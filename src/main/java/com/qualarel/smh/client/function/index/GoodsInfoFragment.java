/*
 * Fills the image pager, name, price, freight and supplier views found in initView from a stored
 * GoodsDetailBean. bindGoodsInfo may run before or after the view exists: it always stores the
 * bean, but renders only once the views are set. Otherwise initData renders whatever was stored.
 * showGoodsInfo either clears every view when the bean is null or fills them all from it.
 */
package com.qualarel.smh.client.function.index;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseFragment;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.function.index.adapter.BannerPagerAdapter;
import com.qualarel.smh.client.function.index.bean.GoodsDetailBean;

/**
 * First page of the goods detail: the image pager (a tap opens the images full screen), name,
 * price, freight and supplier.
 */
public class GoodsInfoFragment extends BaseFragment {

    private ViewPager bannerPager;
    private TextView nameText;
    private TextView priceText;
    private TextView freightText;
    private TextView supplierText;

    /**
     * Kept so that goods bound before the view exists are shown once it does.
     */
    private GoodsDetailBean goodsInfo;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_info, container, false);
    }

    @Override
    public void initView() {
        View root = getView();
        bannerPager = (ViewPager) root.findViewById(R.id.goods_info_banner);
        nameText = (TextView) root.findViewById(R.id.goods_info_name);
        priceText = (TextView) root.findViewById(R.id.goods_info_price);
        freightText = (TextView) root.findViewById(R.id.goods_info_freight);
        supplierText = (TextView) root.findViewById(R.id.goods_info_supplier);
    }

    @Override
    public void initData() {
        showGoodsInfo();
    }

    /**
     * Shows the goods, or clears the page when info is null.
     */
    public void bindGoodsInfo(GoodsDetailBean info) {
        goodsInfo = info;
        // nameText is set only by initView, so it marks that the views exist; before that the
        // stored bean waits for initData.
        if (nameText != null) {
            showGoodsInfo();
        }
    }

    private void showGoodsInfo() {
        if (goodsInfo == null) {
            // Dropping the adapter empties the pager, so images from previously bound goods are no
            // longer shown.
            bannerPager.setAdapter(null);
            nameText.setText("");
            priceText.setText("");
            freightText.setText("");
            supplierText.setText("");
            return;
        }
        // Only a positive value resizes the pager, to screen width times the value: 1080 times 0.5
        // gives 540 px. Otherwise the layout's own height is kept.
        if (goodsInfo.getRating() > 0) {
            bannerPager.getLayoutParams().height = (int) (DisplayUtils.screenWidth * goodsInfo.getRating());
        }
        bannerPager.setAdapter(new BannerPagerAdapter(getActivity(), goodsInfo.getImages()));
        nameText.setText(goodsInfo.getName());
        priceText.setText("￥" + goodsInfo.getPrice());
        // Only the exact string "1" counts as free shipping; anything else, null included, shows
        // the ship price, and an empty or null price is shown as 0.
        if ("1".equals(goodsInfo.getFreeShip())) {
            freightText.setText(getString(R.string.goods_freight) + "包邮");
        } else {
            freightText.setText(getString(R.string.goods_freight) + "￥"
                    + (TextUtils.isEmpty(goodsInfo.getShipPrice()) ? "0" : goodsInfo.getShipPrice()));
        }
        supplierText.setText(getString(R.string.goods_supplier) + goodsInfo.getSupplierName());
    }
}
