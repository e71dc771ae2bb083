/*
 * Shows a supplier's company details (name, mode, address, services, contact, phones and
 * description), fetched by the supplier detail request that initData starts. initView finds the
 * views first, initData reads the supplier id from the intent and starts the request, and
 * bindDetail writes the parsed bean into the views. One button opens the supplier's home page for
 * the same id; the other sends an add-distributor request, whose result is shown as a toast
 * anchored on the add button.
 */
package com.qualarel.smh.client.function.supplier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.model.CompanyInfoBean;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierInfoActivity extends BaseActivity {
    private TextView nameView;
    private TextView modelView;
    private TextView addressView;
    private TextView projectView;
    private TextView phoneView;
    private TextView userNameView;
    private TextView introductionView;
    private LinearLayout introductionLayout;
    private TextView homeButton;
    private TextView addButton;
    private SupplierApi supplierApi;
    /**
     * Read once from the intent in initData and reused for the detail request and for both
     * buttons.
     */
    private String supplierId;
    private GoldApi favoriteApi;

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplier_info);
        TitleBar.addTitle(this, "");
        initViews();
    }

    @Override
    public void initData() {
        // The extra key has to match the one written by start().
        supplierId = getIntent().getStringExtra("");
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        favoriteApi = ServiceFactory.createService(GoldApi.class);
        loadDetail();
    }

    public void loadDetail() {
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        map.put("supplier_id", supplierId);
        // A guest is sent as user id "0", as on the other supplier screens.
        map.put("userid", userId);

        supplierApi.getSupplierDetail(map)
              .enqueue(new DialogCallback<ResultBean>(this, true) {
                    @Override
                    public void onSuccess(ResultBean result) {
                        CompanyInfoBean infoBean = CompanyInfoBean.parse(result.getJsonStr());
                        bindDetail(infoBean);
                    }

                    @Override
                    public void onFail(ResultBean result) {
                        // On failure nothing is bound, so the views keep the layout's defaults.
                        ToastUtil.showError(addButton, result.getInfo(), -1);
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
        // The "add" flag of "1" marks an add; the server's message is shown either way, as a
        // normal or an error toast.
        map.put("add", "1");
        favoriteApi.addDistributor(map)
              .enqueue(new DialogCallback<ResultBean>(this, true) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      ToastUtil.show(addButton, result.getInfo(), -1);
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      ToastUtil.showError(addButton, result.getInfo(), -1);
                  }
              });

    }

    /**
     * Each bean field goes straight into its text view; the phone line is built from the mobiles
     * list.
     */
    public void bindDetail(CompanyInfoBean infoBean) {
        nameView.setText(infoBean.getName());
        modelView.setText(infoBean.getMode());
        addressView.setText(infoBean.getAddress());
        projectView.setText(infoBean.getServices());
        userNameView.setText(infoBean.getContact());
        introductionView.setText(infoBean.getDescription());

        // join the non-empty numbers with commas, without the trailing one
        String phone ="";
        List<String> phones = infoBean.getMobiles();
        // Example: ["111", "", "222"] builds "111,222,", and the last character is then cut off,
        // giving "111,222". A list with only empty entries leaves phone empty and sets empty text.
        for (int i = 0; i < phones.size(); i++) {
            if (!TextUtils.isEmpty(phones.get(i))) {
                phone += phones.get(i) + ",";
            }
        }
        if (TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        } else {
            phoneView.setText(phone.substring(0, phone.length() - 1));
        }

    }

    @Override
    public void initListener() {
        homeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Opens the home page for the supplier id from the intent; this activity stays
                // below it on the back stack.
                SupplierHomeActivity.start(SupplierInfoActivity.this, supplierId);
            }
        });
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                addFavorite(supplierId);
            }
        });
    }

    public static void start(Context context, String supplierId) {
        Intent intent = new Intent(context, SupplierInfoActivity.class);
        intent.putExtra("", supplierId);
        context.startActivity(intent);

    }

    public void initViews() {
        nameView = (TextView) findViewById(R.id.name);
        modelView = (TextView) findViewById(R.id.model);
        addressView = (TextView) findViewById(R.id.address);
        projectView = (TextView) findViewById(R.id.project);
        phoneView = (TextView) findViewById(R.id.phone);
        userNameView = (TextView) findViewById(R.id.user_name);
        introductionView = (TextView) findViewById(R.id.introduction);
        introductionLayout = (LinearLayout) findViewById(R.id.introduction_ll);
        homeButton = (TextView) findViewById(R.id.home);
        addButton = (TextView) findViewById(R.id.add);
    }



}
