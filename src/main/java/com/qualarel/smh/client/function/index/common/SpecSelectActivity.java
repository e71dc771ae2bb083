/*
 * Shows a bottom-anchored spec picker for one product. From the intent extras it builds one
 * SpecFragment page per first-level spec value, or one page for single-level and default products.
 * It keeps each page's reported quantity and price to show running totals. On confirm it joins the
 * nonzero counts in selectedSpecs into goodsId_productId_count parts and either posts them with
 * addToCart or opens the payment page, or the login page when no user is logged in.
 * selectedIndexes, selectedPrices, images and fragments are all indexed by page position.
 */
package com.qualarel.smh.client.function.index.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.purchase.PayOrderActivity;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.function.purchase.goods.Temp;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.SpaceItemDecoration;
import com.qualarel.smh.client.views.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecSelectActivity extends BaseActivity implements View.OnClickListener, SpecFragment.SpecFragmentListener {

    private RelativeLayout goodsInfoLayout;
    private ImageView goodsImage;
    private ImageView closeButton;
    private TextView goodsNameText;
    private TextView priceText;
    private LinearLayout bigSpecLayout;
    private RecyclerView bigSpecList;
    private LinearLayout smallSpecLayout;
    private ViewPager smallSpecPager;
    private LinearLayout totalOperateLayout;
    private TextView totalPriceText;
    private TextView totalNumText;
    private LinearLayout bottomLayout;
    private TextView confirmButton;

    private List<Temp> bigSpecs;
    private List<OrderInfo> productSpecs;
    private String minPrice;
    private String maxPrice;
    private String goodName;
    private String logoImg;
    /**
     * When true, confirm calls addToCart instead of opening the payment page.
     */
    private boolean isAddJinHuoDan = false;
    /**
     * Marks a product with no spec data; a single synthetic spec page is built from goodsId,
     * price, storeNums and logoImg.
     */
    private boolean isDefault = false;
    /**
     * Holds each page's reported quantity, one slot per page, summed for the total count.
     */
    private List<Integer> selectedIndexes;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private SpecTypeAdapter specAdapter;
    /**
     * Scratch accumulator for onSpecChanged, reset to 0 after each use; totalPrice below works the
     * same way for onPriceChanged.
     */
    private int totalCount;
    private double totalPrice;
    /**
     * One entry per product entry, in the same order, holding its product id and chosen count;
     * stays null when there is neither spec data nor isDefault.
     */
    private List<SpecBean> selectedSpecs;
    private String storeNums;
    private String price;
    /**
     * Image path per page, from the getCouponCode value of the page's first matching product
     * entry, or empty when none matches.
     */
    private List<String> images;
    private List<Double> selectedPrices;
    private String goodsId;

    @Override
    public void initView() {
        setContentView(R.layout.specificate_pop_layout);
        bindViews();
        // Anchors the window to the bottom at full width so it appears as a panel; the slide-in
        // animation runs on entry.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM; //设置重力
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        overridePendingTransition(R.anim.pop_activity_anim_in, 0);
    }

    private void bindViews() {
        goodsInfoLayout = (RelativeLayout) findViewById(R.id.goodsInfo);
        goodsImage = (ImageView) findViewById(R.id.goodImg);
        closeButton = (ImageView) findViewById(R.id.closePop);
        goodsNameText = (TextView) findViewById(R.id.good_name);
        priceText = (TextView) findViewById(R.id.price);

        bigSpecList = (RecyclerView) findViewById(R.id.big_spec_recycle);
        bigSpecLayout = (LinearLayout) findViewById(R.id.big_spec_ll);
        smallSpecLayout = (LinearLayout) findViewById(R.id.small_spec_ll);
        smallSpecPager = (ViewPager) findViewById(R.id.small_spec_view_Page);
        totalOperateLayout = (LinearLayout) findViewById(R.id.total_operate_info_ll);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        totalNumText = (TextView) findViewById(R.id.total_num);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        confirmButton = (TextView) findViewById(R.id.confirm);
    }

    @Override
    public void initData() {
        bigSpecs = (List<Temp>) getIntent().getSerializableExtra("temps");
        productSpecs = (List<OrderInfo>) getIntent().getSerializableExtra("arrs");
        minPrice = getIntent().getStringExtra("min_price");
        maxPrice = getIntent().getStringExtra("max_price");
        goodName = getIntent().getStringExtra("goodName");
        logoImg = getIntent().getStringExtra("logoImg");
        isAddJinHuoDan = getIntent().getBooleanExtra("isAddJinHuoDan", false);
        goodsId = getIntent().getStringExtra("goodsId");
        isDefault = getIntent().getBooleanExtra("isDefault", false);
        storeNums = getIntent().getStringExtra("storeNums");
        price = getIntent().getStringExtra("price");
        selectedPrices = new ArrayList<>();
        selectedIndexes = new ArrayList<>();
        fragments = new ArrayList<>();
        images = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();

        // Each product entry gets a SpecBean keyed by its getOrderNo value; the default product
        // gets one bean with id "0", which matches the synthetic entry built below.
        if(productSpecs != null && productSpecs.size() > 0) { //带规格的商品，生成选择beans
            selectedSpecs = new ArrayList<>();
            for(int i = 0; i < productSpecs.size(); i++) {
                selectedSpecs.add(new SpecBean(productSpecs.get(i).getOrderNo()));
            }
        } else if(isDefault){ //不带规格商品，生成选择bean
            selectedSpecs = new ArrayList<>();
            selectedSpecs.add(new SpecBean("0"));
        }
        if(bigSpecs != null && bigSpecs.size() > 0){
            goodsInfoLayout.setVisibility(View.VISIBLE);
            smallSpecLayout.setVisibility(View.VISIBLE);
            totalOperateLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Any level count other than two, including one or three, is treated as single-level
            // using only the first level.
            if(bigSpecs.size() != 2){
                bigSpecLayout.setVisibility(View.GONE);
                // Single-level pages have no first-level key, so specId is empty and status
                // strings are matched against the key alone.
                fragments.add(SpecFragment.newInstance(0, "", bigSpecs.get(0).getValue().getList(), productSpecs, true));
                selectedIndexes.add(0);
                selectedPrices.add(0.0);
                List<ListBean> temp = bigSpecs.get(0).getValue().getList();
                int index = -1;
                // The page image comes from the entry whose status equals the first value's key.
                for (int i = 0; i < productSpecs.size(); i++) {
                    if(temp.get(0).getKey().equals(productSpecs.get(i).getStatus())){
                        index = i;
                        break;
                    }
                }
                if(index != -1){
                    images.add(productSpecs.get(index).getCouponCode());
                } else {
                    images.add("");
                }
            } else {
                bigSpecLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i < bigSpecs.get(0).getValue().getList().size(); i++){
                    // One page per first-level value; each page lists the second-level values and
                    // passes its first-level key as specId.
                    fragments.add(SpecFragment.newInstance(i, ((ListBean) bigSpecs.get(0).getValue().getList().get(i)).getKey(), bigSpecs.get(1).getValue().getList(), productSpecs, false));
                    selectedIndexes.add(0);
                    selectedPrices.add(0.0);
                    List<ListBean> list1 = bigSpecs.get(0).getValue().getList();
                    List<ListBean> list2 = bigSpecs.get(1).getValue().getList();
                    // Image lookup uses the combination with the first second-level value, trying
                    // both key orders: for keys "A" and "B", first "A,B", then "B,A".
                    String temp = list1.get(i).getKey() + "," + list2.get(0).getKey();
                    int index = -1;
                    for(int j = 0; j < productSpecs.size(); j++) {
                        if(temp.equals(productSpecs.get(j).getStatus())) {
                            index = j;
                            break;
                        }
                    }
                    if(index == -1) {
                        temp = list2.get(0).getKey() + "," + list1.get(i).getKey();
                        for(int k = 0; k < productSpecs.size(); k++){
                            if(temp.equals(productSpecs.get(k).getStatus())){
                                index = k;
                                break;
                            }
                        }
                    }
                    if(index != -1){
                        images.add(productSpecs.get(index).getCouponCode());
                    } else {
                        images.add("");
                    }
                }
            }
        } else if(isDefault){
            goodsInfoLayout.setVisibility(View.VISIBLE);
            smallSpecLayout.setVisibility(View.VISIBLE);
            totalOperateLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bigSpecLayout.setVisibility(View.GONE);
            // Builds one value keyed by goodsId and one entry whose status is also goodsId, so the
            // fragment's single-level match finds entry 0 and takes price as the row price and
            // storeNums as the spec id.
            List<ListBean> temp = new ArrayList<>();
            ListBean defaultBean = new ListBean();
            defaultBean.setKey(goodsId);
            defaultBean.setValue("默认");
            temp.add(defaultBean);
            List<OrderInfo> temp1 = new ArrayList<>();
            OrderInfo info = new OrderInfo();
            info.setFreight(price);
            info.setTotalPrice(storeNums);
            info.setOrderNo("0");
            info.setStatus(goodsId);
            info.setCouponCode(logoImg);
            temp1.add(info);
            images.add(logoImg);
            fragments.add(SpecFragment.newInstance(0, "", temp, temp1, true));
            selectedIndexes.add(0);
            selectedPrices.add(0.0);
        } else {
            // No spec data: only the product header and the confirm bar stay visible.
            goodsInfoLayout.setVisibility(View.VISIBLE);
            bigSpecLayout.setVisibility(View.GONE);
            smallSpecLayout.setVisibility(View.GONE);
            totalOperateLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Keeps every page alive while swiping, so rows keep their entered quantities.
        smallSpecPager.setOffscreenPageLimit(fragments.size());
        smallSpecPager.setAdapter(new SpecPagerAdapter(fragmentManager, fragments));
        bigSpecList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bigSpecList.addItemDecoration(new SpaceItemDecoration(0, this));
        if(bigSpecs != null && bigSpecs.size() > 0) {
            // specAdapter stays null when there are no spec levels, including the default case;
            // onSpecChanged checks for that.
            specAdapter = new SpecTypeAdapter(this, bigSpecs.get(0).getValue().getList(), selectedIndexes);
            bigSpecList.setAdapter(specAdapter);
            specAdapter.setListener(new SpecTypeAdapter.OnSpecSelectedListener() {
                @Override
                public void onSelected(int position) {
                    // Tapping a first-level value moves the pager, and the header image follows
                    // through the page position that images shares.
                    smallSpecPager.setCurrentItem(position);
                    ImageLoader.loadWithPlaceholder(SpecSelectActivity.this, images.get(position), goodsImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
                }
            });
        }
        if(isDefault){
            priceText.setText("￥" + price);
        } else {
            // Spec products show a min~max price range; the default product shows its single
            // price.
            priceText.setText("￥" + minPrice + "~" + maxPrice);
        }
        goodsNameText.setText(goodName);
        // Falls back to logoImg when no page image was collected.
        ImageLoader.loadWithPlaceholder(this, images.isEmpty() ? logoImg : images.get(0), goodsImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
    }

    @Override
    public void finish() {
        // The animation is set after super.finish so it applies to this closing transition.
        super.finish();
        overridePendingTransition(R.anim.pop_activity_anim_out, 0);
    }

    @Override
    public void initListener() {
        smallSpecPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the type strip's highlight and scroll position in step with swipes, and
                // swaps the header image to the page's image.
                specAdapter.setSelectedPosition(position);
                specAdapter.notifyDataSetChanged();
                bigSpecList.scrollToPosition(position);
                ImageLoader.loadWithPlaceholder(SpecSelectActivity.this, images.get(position), goodsImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closePop:
                finish();
                // This second call replaces the transition set inside finish.
                overridePendingTransition(0, R.anim.pop_activity_anim_out);
                break;
            case R.id.confirm:
                LogUtil.log("lcl", "选择" + selectedSpecs.toString());
                String temp = "";
                if(!isDefault) {
                    // Joins each product whose count is anything other than exactly "0" as
                    // ",goodsId_productId_count": for goodsId "9" with counts "2", "0", "1" on ids
                    // "5", "6", "7", temp becomes ",9_5_2,9_7_1".
                    for (int i = 0; i < selectedSpecs.size(); i++) {
                        if (!"0".equals(selectedSpecs.get(i).getCount())) {
                            temp += "," + goodsId + "_" + selectedSpecs.get(i).getProductId() + "_" + selectedSpecs.get(i).getCount();
                        }
                    }
                    if (temp.length() > 1) {
                        LogUtil.log("lcl", "选择id=" + temp.substring(1));
                    } else {
                        temp = "";
                    }
                } else {
                    // The default product always builds a param, even with count "0", so the count
                    // check below is what rejects it.
                    temp = goodsId + "_0_" + selectedSpecs.get(0).getCount();
                }
                if (TextUtils.isEmpty(temp)) {
                    ToastUtil.show(confirmButton, "请选择规格和数量", -1);
                    break;
                }
                if(isDefault) {
                    if(!"0".equals(selectedSpecs.get(0).getCount())){
                        // The param is stored in the static GoodsDetailActivity.lastGoodsName
                        // before either action.
                        GoodsDetailActivity.lastGoodsName = temp;
                        //加入进货单,购买
                        if(isAddJinHuoDan){
                            addToCart(temp);
                        } else {
                            // Without a login the picker stays open and the login page is opened
                            // on top of it.
                            if(LoginUtils.isLoggedIn()){
                                PayOrderActivity.start(this, temp);
                                finish();
                                overridePendingTransition(0, R.anim.pop_activity_anim_out);
                            } else {
                                LoginUtils.openLoginPage(this);
                            }
                        }
                    } else {
                        ToastUtil.show(confirmButton, "请选择规格和数量", -1);
                    }
                } else {
                    // substring(1) drops the leading comma, giving "9_5_2,9_7_1" in the example
                    // above.
                    GoodsDetailActivity.lastGoodsName = temp.substring(1);
                    //加入进货单,购买
                    if(isAddJinHuoDan){
                        addToCart(temp.substring(1));
                    } else {
                        if(LoginUtils.isLoggedIn()){
                            PayOrderActivity.start(this, temp.substring(1));
                            finish();
                            overridePendingTransition(0, R.anim.pop_activity_anim_out);
                        } else {
                            LoginUtils.openLoginPage(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSpecChanged(int specId, int pager) {
        // pager is an int, so remove(int) drops the slot at that position rather than an Integer
        // equal to it; add then puts the new quantity back at the same position.
        selectedIndexes.remove(pager);
        selectedIndexes.add(pager, specId);
        if(specAdapter != null)
            specAdapter.notifyDataSetChanged();
        // Sums every page's quantity: with pages holding 2, 0 and 3 the total shown is 5.
        for(int i = 0; i < selectedIndexes.size(); i++) {
            totalCount += selectedIndexes.get(i);
        }
        totalNumText.setText(String.valueOf(totalCount));
        totalCount = 0;
    }

    @Override
    public void onPriceChanged(double price, int pager) {
        // Same slot replacement as onSpecChanged, with price in place of quantity.
        selectedPrices.remove(pager);
        selectedPrices.add(pager, price);
        for(int i = 0; i < selectedPrices.size(); i++) {
            totalPrice += selectedPrices.get(i);
        }
        // Always two decimals with at least one integer digit: 12.5 shows as "12.50" and 0 as
        // "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        totalPriceText.setText("￥" + decimalFormat.format(totalPrice));
        totalPrice = 0;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are what confirm reads.
     */
    public List<SpecBean> getSelectedSpecs(){
        return this.selectedSpecs;
    }


    //加入进货单
    public void addToCart(String param){
        Map<String,String> map = new HashMap<>();
        if(LoginUtils.isLoggedIn()){
            // userid is sent only for a logged-in user; the request still goes out without it.
            map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        map.put("goods_type","0");
        // param is omitted when empty rather than sent blank.
        if(!TextUtils.isEmpty(param)){
            map.put("param",param);
        }
        ServiceFactory.createService(GoldApi.class)
                .addToCart(map)
                .enqueue(new DialogCallback<ResultBean>(this,true) {
                    @Override
                    public void onSuccess(ResultBean data) {
                        // On success the picker closes and the server's info message is shown
                        // through GoodsDetailActivity.
                        finish();
                        overridePendingTransition(0, R.anim.pop_activity_anim_out);
                        GoodsDetailActivity.showToast(data.getInfo());
                    }

                    @Override
                    public void onFail(ResultBean data) {
                        // On failure the picker stays open and the message is shown both through
                        // GoodsDetailActivity and through ToastUtil anchored to the confirm
                        // button.
                        GoodsDetailActivity.showToast(data.getInfo());
                        ToastUtil.show(confirmButton,data.getInfo(),-1);
                    }
                });
    }

    /**
     * Serves the prebuilt fragments by position instead of creating them in getItem.
     */
    class SpecPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SpecPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
