/*
 * Shows a supplier's home page: a header with logo, name and a state button, plus four tabs, each
 * a SupplierListFragment of that supplier's goods. initView finds the views, then initData reads
 * the supplier id from the intent, builds the tabs and requests the first page of the store list,
 * of whose reply only the info block is used here. bindInfo sets the state button from the store
 * and supplier status; tapping it adds the supplier as distributor when logged in, or opens login
 * otherwise. The introduce and contact rows open the company page and dial the first listed phone.
 */
package com.qualarel.smh.client.function.supplier;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.adapter.SupplierFragmentPagerAdapter;
import com.qualarel.smh.client.function.supplier.model.SupplierPageResult;
import com.qualarel.smh.client.function.supplier.api.SupplierApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.CallUtil;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierHomeActivity extends BaseActivity  {
    private ImageView coverImage;
    private LinearLayout introduceLayout;
    private LinearLayout contactLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SupplierFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private TextView stateView;
    private SupplierApi supplierApi;
    /**
     * Starts as an empty object in initData and is replaced by the parsed info on success, so the
     * click handlers read either the blank object or the last loaded info.
     */
    private SupplierPageResult.SupplierHomeInfo supplierInfo;

    private GoldApi favoriteApi;
    private CircleImageView logoView;
    private TextView nameView;
    private String supplierId;
    private TextView titleView;
    /**
     * Holds the last number dialled; it keeps its old value when the current info lists no
     * non-empty phone.
     */
    private String contactPhone = "";
    /**
     * Never changes in this class, so this screen only asks for the first page of the store list
     * to get the header info.
     */
    private int page = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplier_home);
        TitleBar.addTitle(this, "");
        // initTabs in initData uses tabLayout and viewPager, so these views must be found before
        // initData runs.
        initViews();
    }

    @Override
    public void initData() {
        // The extra key must match the one start() writes; both use the same string.
        supplierId = getIntent().getStringExtra("");
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        supplierInfo = new SupplierPageResult.SupplierHomeInfo();
        favoriteApi = ServiceFactory.createService(GoldApi.class);
        // initTabs has to come after the id is read, since each fragment is created with
        // supplierId in its arguments.
        initTabs();
        loadSupplierInfo();
    }

    /**
     * Four titles and four fragments are added in the same order, so tab i belongs to
     * fragments.get(i); the adapter receives both lists and they must stay the same length.
     * setupWithViewPager then links tab selection with pager paging.
     */
    private void initTabs() {
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        tabTitles.add("");
        tabTitles.add("");
        tabTitles.add("");
        tabTitles.add("");
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        fragments.add(SupplierListFragment.newInstance(supplierId, ""));
        fragments.add(SupplierListFragment.newInstance(supplierId, ""));
        fragments.add(SupplierListFragment.newInstance(supplierId, ""));
        fragments.add(SupplierListFragment.newInstance(supplierId, ""));

        pagerAdapter = new SupplierFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    public void loadSupplierInfo() {
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        // Sends the same keys as SupplierListFragment.loadData, with order "0", so the reply has
        // the same format; only its info block is used.
        map.put("", supplierId);
        map.put("userid", userId);
        map.put("order", "0");
        map.put("page", String.valueOf(page));

        supplierApi.fetchStoreList(map)
              .enqueue(new DialogCallback<ResultBean>(this, true) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      SupplierPageResult pageResult = SupplierPageResult.parse(result.getJsonStr());
                      // The field is replaced, not updated, so the listeners always see the latest
                      // whole info object.
                      supplierInfo = pageResult.getInfo();
                      bindInfo(supplierInfo);
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      // The error is shown with stateView as anchor; the header keeps whatever it
                      // showed before.
                      ToastUtil.showError(stateView, result.getInfo(), -1);
                  }
              });
    }

    public void addFavorite(String supplierId) {
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        map.put("supplier_id", supplierId);
        map.put("userid", userId);
        // Same add-distributor request as in SupplierInfoActivity and SupplierCodePopup; here a
        // success also changes the state button text.
        map.put("add", "1");
        favoriteApi.addDistributor(map)
              .enqueue(new DialogCallback<ResultBean>(this, true) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      ToastUtil.show(stateView, result.getInfo(), -1);
                      stateView.setText("");
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      ToastUtil.showError(stateView, result.getInfo(), -1);
                  }
              });
    }

    @Override
    public void initListener() {
        introduceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Uses the id from the loaded info, not supplierId from the intent; before the
                // load finishes this is the blank object's id.
                CompanyInfoActivity.start(SupplierHomeActivity.this, supplierInfo.getId());
            }
        });
        contactLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
               String phone ="";
                // Example: mobiles ["", "138", "139"] build "138,139,", and indexOf(",") cuts it
                // to "138", so only the first non-empty number is dialled. If no entry is
                // non-empty, phone stays empty and contactPhone keeps its previous value, which
                // starts out empty.
                List<String> phones = supplierInfo.getMobiles();
                for (int i = 0; i < phones.size(); i++) {
                    if (!TextUtils.isEmpty(phones.get(i))) {
                       phone += phones.get(i) + ",";
                    }
                }
                if (!TextUtils.isEmpty(phone)) {
                    contactPhone = phone.substring(0, phone.indexOf(","));
                }
                CallUtil.call(SupplierHomeActivity.this, contactPhone);
            }
        });

        stateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Only logged-in users send the request; guests are taken to the login page and
                // must tap again afterwards.
                if (LoginUtils.isLoggedIn()) {
                    addFavorite(supplierId);
                } else {
                    LoginUtils.openLoginPage(SupplierHomeActivity.this);
                }
            }
        });
    }

    /**
     * Callers pass the supplier id, which initData reads back under the same extra key.
     */
    public static void start(Context context, String supplierId) {
        Intent intent = new Intent(context, SupplierHomeActivity.class);
        intent.putExtra("", supplierId);
        context.startActivity(intent);

    }


    public void initViews() {
        coverImage = (ImageView) findViewById(R.id.image);
        stateView = (TextView) findViewById(R.id.state);
        tabLayout = (TabLayout) findViewById(R.id.home_tab);

        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        introduceLayout = (LinearLayout) findViewById(R.id.introduce_ll);
        contactLayout = (LinearLayout) findViewById(R.id.contact_ll);
        titleView = (TextView) findViewById(R.id.title_tv);
        logoView = (CircleImageView) findViewById(R.id.logo);
        nameView = (TextView) findViewById(R.id.name);
    }

    /**
     * With an empty storeStatus the state button is left as it was. With storeStatus "0" it
     * becomes visible and enabled with the apply label. Otherwise it is visible but disabled when
     * status is "0", and hidden for any other status. The title and the name view both show the
     * supplier name.
     */
    public void bindInfo(SupplierPageResult.SupplierHomeInfo info) {
        if (!TextUtils.isEmpty(info.getStoreStatus())) {
            if ("0".equals(info.getStoreStatus())) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("\u7533\u8bf7\u4e3a\u4ee3\u7406\u5546");
                stateView.setEnabled(true);
            } else {
                if ("0".equals(info.getStatus())) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setText("");
                    stateView.setEnabled(false);
                } else {
                    stateView.setVisibility(View.GONE);
                    stateView.setEnabled(false);
                }
            }
        }
        titleView.setText(info.getSupplierName());
        nameView.setText(info.getSupplierName());
        ImageLoader.loadResized(this, info.getImage(), logoView, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
    }


}
