/*
 * Shows one supplier's company profile. start puts the supplier id into the Intent, and initData
 * reads it back, creates the SupplierApi service and requests the profile. The request sends the
 * logged-in user's id, or "0" when no one is logged in. On success, showInfo fills the text views
 * and the logo, and stores the first non-empty mobile number in phone. The contact row dials that
 * number when tapped.
 */
package com.qualarel.smh.client.function.supplier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.api.SupplierApi;
import com.qualarel.smh.client.function.supplier.model.CompanyInfoBean;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.CallUtil;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyInfoActivity extends BaseActivity {
    private String supplierId;
    private SupplierApi supplierApi;

    private TextView nameView;
    private TextView modelView;
    private TextView addressView;
    private TextView projectView;
    private TextView phoneView;
    private TextView userNameView;
    private TextView introductionView;
    private LinearLayout introductionLayout;
    private ImageView introductionImage;
    private LinearLayout contactLayout;

    /**
     * Starts empty and is only replaced once a profile with at least one non-empty mobile number
     * has been shown.
     */
    private String phone = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_company_info);
        TitleBar.addTitle(this, "");
        findViews();
    }

    @Override
    public void initData() {
        supplierId = getIntent().getStringExtra("");
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        loadCompanyInfo();
    }

    public void loadCompanyInfo() {
        // "0" stands in for the user id when logged out, so the request always carries both
        // parameters.
        String userid = "0";
        if (LoginUtils.isLoggedIn()) {
            userid = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("supplier_id", supplierId);
        paramsMap.put("userid", userid);
        supplierApi.fetchCompanyInformation(paramsMap).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                CompanyInfoBean bean = CompanyInfoBean.parse(result.getJsonStr());
                showInfo(bean);
            }

            @Override
            public void onFail(ResultBean result) {
                // On failure the views keep their layout defaults, and the server's message is
                // shown as a toast anchored to nameView.
                ToastUtil.show(nameView, result.getInfo(), -1);
            }
        });
    }

    public void showInfo(CompanyInfoBean bean) {
        nameView.setText(bean.getName());
        modelView.setText(bean.getMode());
        addressView.setText(bean.getAddress());
        projectView.setText(bean.getServices());
        userNameView.setText(bean.getContact());
        introductionView.setText(bean.getDescription());
        ImageLoader.loadWithPlaceholder(this, bean.getLogo(), introductionImage, R.drawable.smdd_place_350, R.drawable.smdd_place_350);
        // Non-empty numbers are joined, each followed by a comma. For example, ["138", "", "139"]
        // gives "138,139,". A null list from getMobiles would throw at the size call.
        String phones = "";
        List<String> list = bean.getMobiles();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                phones = phones + list.get(i) + ",";
            }
        }
        // If every entry is empty, the phone view is given the empty join and phone keeps its
        // earlier value.
        if (TextUtils.isEmpty(phones)) {
            phoneView.setText(phones);
        } else {
            // Cutting the last character removes the trailing comma for display ("138,139"). The
            // text before the first comma becomes the dialled number ("138").
            phoneView.setText(phones.substring(0, phones.length() - 1));
            phone = phones.substring(0, phones.indexOf(","));
        }

    }

    @Override
    public void initListener() {
        contactLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // phone is read at tap time, so a tap before the profile loads dials whatever
                // phone held then.
                CallUtil.call(CompanyInfoActivity.this, phone);
            }
        });
    }

    /**
     * The supplier id passed here is the only extra this screen reads.
     */
    public static void start(Context context, String supplier) {
        Intent intent = new Intent(context, CompanyInfoActivity.class);
        intent.putExtra("", supplier);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, as initView does; otherwise findViewById has no layout to
     * search and every view would be null.
     */
    public void findViews() {
        nameView = (TextView) findViewById(R.id.name);
        modelView = (TextView) findViewById(R.id.model);
        addressView = (TextView) findViewById(R.id.address);
        projectView = (TextView) findViewById(R.id.project);
        phoneView = (TextView) findViewById(R.id.phone);
        userNameView = (TextView) findViewById(R.id.user_name);
        introductionView = (TextView) findViewById(R.id.introduction);
        introductionLayout = (LinearLayout) findViewById(R.id.introduction_ll);
        introductionImage = (ImageView) findViewById(R.id.introduction_img);
        contactLayout = (LinearLayout) findViewById(R.id.contact_ll);
    }
}
