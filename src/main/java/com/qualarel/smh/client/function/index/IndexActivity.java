/*
 * initView inflates the list header on its own, and initData binds adapters to three lists that
 * the load methods refill in place, so notifyDataSetChanged shows new data without new adapters.
 * Each load sends the user id through GoldApi and updates its list in the callback. Goods paging
 * uses page, hasMore and loading: refresh resets page to 1, load more increments it, a failed
 * later page steps it back, and onFinish clears loading and stops both list indicators. loading
 * covers only the goods request; banner and logo loads run untracked.
 */
package com.qualarel.smh.client.function.index;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.adapter.CategoryGridAdapter;
import com.qualarel.smh.client.function.index.adapter.GoodsGridAdapter;
import com.qualarel.smh.client.function.index.adapter.LoopBannerPagerAdapter;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.index.bean.BannerBean;
import com.qualarel.smh.client.function.index.bean.GoodsItemBean;
import com.qualarel.smh.client.function.index.bean.SupplierBean;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.BaseTabActivity;
import com.qualarel.smh.client.views.GridViewForScrollView;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab (tab 0): a list whose header holds the banner pager and the supplier logo grid, and
 * whose rows show the goods two per row. Pull to refresh reloads all three; load more pages the
 * goods.
 */
public class IndexActivity extends BaseTabActivity {

    private XListView listView;
    private View headView;
    private ViewPager bannerPager;
    private GridViewForScrollView logoGrid;
    private TextView logoTipView;
    private TextView goodsTipView;

    private List<BannerBean> banners;
    private List<SupplierBean> suppliers;
    private List<GoodsItemBean> goods;
    private LoopBannerPagerAdapter bannerAdapter;
    private CategoryGridAdapter logoAdapter;
    private GoodsGridAdapter goodsAdapter;
    private GoldApi goldApi;
    /**
     * Starts false, so load more stays off until a page of at least 10 goods arrives.
     */
    private boolean hasMore;
    /**
     * Set only by the refresh and load-more listeners and cleared in the goods onFinish, so the
     * first load from initData never sets it.
     */
    private boolean loading;
    /**
     * One-based goods page; each goods request sends its current value.
     */
    private int page = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_index);
        anchorView = findViewById(R.id.titleBar);
        listView = (XListView) findViewById(R.id.index_list);
        headView = LayoutInflater.from(this).inflate(R.layout.index_head_layout, null);
        bannerPager = (ViewPager) headView.findViewById(R.id.index_banner);
        logoGrid = (GridViewForScrollView) headView.findViewById(R.id.index_logo_grid);
        logoTipView = (TextView) headView.findViewById(R.id.index_logo_tv);
        goodsTipView = (TextView) headView.findViewById(R.id.index_goods_tv);
    }

    @Override
    public void initData() {
        goldApi = ServiceFactory.createService(GoldApi.class);
        banners = new ArrayList<>();
        suppliers = new ArrayList<>();
        goods = new ArrayList<>();
        bannerAdapter = new LoopBannerPagerAdapter(this, banners);
        bannerPager.setAdapter(bannerAdapter);
        logoAdapter = new CategoryGridAdapter(this, suppliers);
        logoGrid.setAdapter(logoAdapter);
        goodsAdapter = new GoodsGridAdapter(this, goods);
        // On older platforms a ListView header must be added before setAdapter, so this order is
        // kept.
        listView.addHeaderView(headView);
        listView.setAdapter(goodsAdapter);
        listView.setPullLoadEnable(hasMore);
        listView.setVerticalScrollBarEnabled(false);
        loadBanners();
        loadSupplierLogos();
        // Only this first goods load passes true for showProgress; banner, logo, refresh and
        // load-more requests pass false.
        loadGoods(true);
    }

    @Override
    public void initListener() {
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A gesture while a goods request is running is ignored, so page cannot move twice
                // for one response.
                if (!loading) {
                    loading = true;
                    page = 1;
                    loadBanners();
                    loadSupplierLogos();
                    loadGoods(false);
                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loading = true;
                    page++;
                    loadGoods(false);
                }
            }
        });
    }

    private Map<String, String> userParams() {
        // Logged-out users are sent with userid 0.
        String userid = "0";
        if (LoginUtils.isLoggedIn()) {
            userid = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", userid);
        return paramsMap;
    }

    public void loadBanners() {
        goldApi.getBanner(userParams()).enqueue(new DialogCallback<ResultBean>(this, false) {
            @Override
            public void onSuccess(ResultBean result) {
                banners.clear();
                banners.addAll(BannerBean.parseBanners(result.getJsonStr()));
                bannerAdapter.notifyDataSetChanged();
                // The pager is hidden whenever the server returns no banners.
                bannerPager.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(listView, result.getInfo(), -1);
            }
        });
    }

    public void loadSupplierLogos() {
        Map<String, String> paramsMap = userParams();
        // Logos always ask for page 1; only goods are paged.
        paramsMap.put("page", "1");
        goldApi.getSupplierLogo(paramsMap).enqueue(new DialogCallback<ResultBean>(this, false) {
            @Override
            public void onSuccess(ResultBean result) {
                suppliers.clear();
                suppliers.addAll(SupplierBean.parseList(result.getJsonStr()));
                logoAdapter.notifyDataSetChanged();
                logoTipView.setVisibility(suppliers.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(listView, result.getInfo(), -1);
            }
        });
    }

    public void loadGoods(boolean showProgress) {
        Map<String, String> paramsMap = userParams();
        paramsMap.put("page", String.valueOf(page));
        goldApi.getCommodity(paramsMap).enqueue(new DialogCallback<ResultBean>(this, showProgress) {
            @Override
            public void onSuccess(ResultBean result) {
                // Page 1 replaces the list, on the first load and on refresh; later pages append.
                if (page == 1) {
                    goods.clear();
                }
                List<GoodsItemBean> list = GoodsItemBean.parseList(result.getJsonStr());
                goods.addAll(list);
                goodsAdapter.notifyDataSetChanged();
                goodsTipView.setVisibility(goods.size() > 0 ? View.VISIBLE : View.GONE);
                // a page with fewer than 10 goods is the last one
                hasMore = list.size() >= 10;
                listView.setPullLoadEnable(hasMore);
            }

            @Override
            public void onFail(ResultBean result) {
                // Stepping back makes the next load more ask for the same page again; page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(listView, result.getInfo(), -1);
            }

            @Override
            public void onFinish() {
                // Ends the gesture guard and stops both indicators, whichever gesture started the
                // request.
                loading = false;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }
}
