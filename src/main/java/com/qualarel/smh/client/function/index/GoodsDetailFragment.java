package com.qualarel.smh.client.function.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseFragment;
import com.qualarel.smh.client.function.index.bean.GoodsDetailBean;
import com.qualarel.smh.client.views.HtmlWebView;

/**
 * Second page of the goods detail: the goods' description, which the server sends as html.
 */
public class GoodsDetailFragment extends BaseFragment {

    private HtmlWebView detailWeb;

    /**
     * Kept so that goods bound before the view exists are shown once it does.
     */
    private GoodsDetailBean goodsInfo;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_detail, container, false);
    }

    @Override
    public void initView() {
        detailWeb = (HtmlWebView) getView().findViewById(R.id.goods_detail_web);
    }

    @Override
    public void initData() {
        showDetail();
    }

    /**
     * Shows the goods' description, or clears the page when info is null.
     */
    public void bindGoodsInfo(GoodsDetailBean info) {
        goodsInfo = info;
        if (detailWeb != null) {
            showDetail();
        }
    }

    private void showDetail() {
        detailWeb.loadHtml(goodsInfo == null || goodsInfo.getDetail() == null ? "" : goodsInfo.getDetail());
    }
}
