/*
 * Shows a supplier's invitation command for one agent type: logo, supplier name, a six-character
 * code split across six boxes, a QR code and sharing details. It receives a mode and the
 * agent-type list through Intent extras from start. initData loads the first type. Picking another
 * type in SupplierCommandDialog loads that type and switches the screen from its set button to its
 * share button. Each load stores the share fields that the title-bar icon and the share button
 * pass to SupplierCommandSharp.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商口令
 */

public class MySuppliserCommand extends BaseActivity {
    private TextView setButton, shareButton, typeText;
    private CircleImageView headImage;
    private TextView supplierNameText, digitText1, digitText2, digitText3, digitText4, digitText5, digitText6;
    private FrameLayout commandFrame;
    /**
     * Built in initData from the same commandBeans list; its selection callback is registered in
     * initListener.
     */
    private SupplierCommandDialog commandTypePicker;
    private SupplierApi supplierApi;
    private List<PaymentInfo> commandBeans;//口令类表
    private ImageView qrCodeImage;
    /**
     * Mode from the "formId" extra: 1 shows only the share button, any other value shows the set
     * button and divider.
     */
    private int formType;
    private View divider;

    //分享用变量
    private String shareTitle;
    /**
     * These share fields stay null until the first command response arrives, so a share tapped
     * earlier passes nulls.
     */
    private String shareImage;
    private String shareContent;
    private String shareLink;
    private String logoUrl;
    private String supplierName;
    private String supplierCode;
    private String qrCodeUrl;

    @Override
    public void initView() {
        setContentView(R.layout.activity_suppliser_command);
        setButton = (TextView) findViewById(R.id.supplier_command_tv_set);
        shareButton = (TextView) findViewById(R.id.supplier_command_tv_sharp);
        typeText = (TextView) findViewById(R.id.supplier_command_tv_type);
        headImage = (CircleImageView) findViewById(R.id.supplier_command_head);
        supplierNameText = (TextView) findViewById(R.id.supplier_command_name);
        commandFrame = (FrameLayout) findViewById(R.id.supplier_command_fl);
        digitText1 = (TextView) findViewById(R.id.numb1);
        digitText2 = (TextView) findViewById(R.id.numb2);
        digitText3 = (TextView) findViewById(R.id.numb3);
        digitText4 = (TextView) findViewById(R.id.numb4);
        digitText5 = (TextView) findViewById(R.id.numb5);
        digitText6 = (TextView) findViewById(R.id.numb6);
        qrCodeImage = (ImageView) findViewById(R.id.supplier_command_img);
        formType = getIntent().getIntExtra("formId", 0);
        // The list arrives as a Serializable extra; start puts it there under "commandBeanList".
        commandBeans = (List<PaymentInfo>) getIntent().getSerializableExtra("commandBeanList");
        TitleBar.addTitle(this, "供应商口令", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        }, R.drawable.ico_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar icon passes the same fields as the share button.
                SupplierCommandSharp.start(MySuppliserCommand.this, logoUrl, supplierName, supplierCode,
                        qrCodeUrl, shareTitle, shareContent, shareLink, shareImage);
            }
        });
        divider = findViewById(R.id.v_3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so with mode 0 the set button reappears on return even after a
        // selection had switched to the share view.
        if (formType==1){
            divider.setVisibility(View.GONE);
            setButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);

        }else {
            divider.setVisibility(View.VISIBLE);
            setButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The picker shows the same agent types the screen received.
        commandTypePicker = new SupplierCommandDialog(this, commandBeans);
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        // With at least one type, the first is loaded immediately: its getCardNo is the type id
        // and its getBankName the label shown until the response replaces it.
        if (commandBeans.size() != 0) {
            loadCommandByType(commandBeans.get(0).getCardNo());
            typeText.setText(commandBeans.get(0).getBankName());
        }
    }

    @Override
    public void initListener() {
        setButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (commandTypePicker != null) {
                    // An empty type list shows a toast instead of opening the picker.
                    if (commandBeans.size()!=0){
                        commandTypePicker.show(setButton);
                    }else {
                        ToastUtil.show(setButton, "暂无代理商类型，无法生成口令", Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierCommandSharp.start(MySuppliserCommand.this, logoUrl, supplierName, supplierCode,
                        qrCodeUrl, shareTitle, shareContent, shareLink, shareImage);
            }
        });
        // commandTypePicker is created in initData, so registering this listener needs initData to
        // have run first.
        commandTypePicker.setListener(new SupplierCommandDialog.CommandSelectListener() {
            @Override
            public void onCommandSelected(String name, String commandId) {
                // A selection with an empty name or id is ignored, leaving the current command
                // shown.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(commandId)) {
                    return;
                }
                typeText.setText(name);
                loadCommandByType(commandId);
                // After a valid pick the screen switches to share mode without waiting for the
                // load to finish.
                divider.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the command for the given agent-type id and fills the header, code boxes, QR code
     * and share fields from the response "data" object.
     */
    private void loadCommandByType(String commdId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        paramsMap.put("type_id", commdId);
        supplierApi.showCode(paramsMap).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean value) {
                try {
                    JSONObject jsonObject = new JSONObject(value.getJsonStr());
                    JsonHelper jsonHelper = new JsonHelper(jsonObject);
                    JSONObject jsonObjectData = jsonHelper.getJsonObject("data");
                    JsonHelper jsonHelper1 = new JsonHelper(jsonObjectData);
                    ImageLoader.loadWithFallback(MySuppliserCommand.this, jsonHelper1.getString("logo"), headImage, R.drawable.login_default_head, R.drawable.login_default_head);
                    ImageLoader.loadWithFallback(MySuppliserCommand.this, jsonHelper1.getString("qrcode"), qrCodeImage, R.drawable.morengoods_shouye, R.drawable.morengoods_shouye);
                    supplierNameText.setText(jsonHelper1.getString("suppliername"));
                    // Each box takes one character of "code", so the code is expected to hold at
                    // least six characters; for example "482913" gives 4, 8, 2, 9, 1, 3.
                    digitText1.setText(jsonHelper1.getString("code").substring(0, 1));
                    digitText2.setText(jsonHelper1.getString("code").substring(1, 2));
                    digitText3.setText(jsonHelper1.getString("code").substring(2, 3));
                    digitText4.setText(jsonHelper1.getString("code").substring(3, 4));
                    digitText5.setText(jsonHelper1.getString("code").substring(4, 5));
                    digitText6.setText(jsonHelper1.getString("code").substring(5, 6));
                    // The server's type name replaces the name set from the list or picker.
                    typeText.setText(jsonHelper1.getString("type_name"));

                    // Stored for sharing so both share entry points send the values of the most
                    // recently loaded type.
                    shareTitle = jsonHelper1.getString("share_title");
                    shareImage = jsonHelper1.getString("share_image");
                    shareContent = jsonHelper1.getString("share_content");
                    shareLink = jsonHelper1.getString("share_link");
                    logoUrl = jsonHelper1.getString("logo");
                    supplierName = jsonHelper1.getString("suppliername");
                    supplierCode = jsonHelper1.getString("code");
                    qrCodeUrl = jsonHelper1.getString("qrcode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean error) {
                // On failure the previous command and share fields stay as they were.
                ToastUtil.show(setButton, error.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    public static void start(Context context, int formId, List<PaymentInfo> commandBeans) {
        Intent intent = new Intent();
        intent.setClass(context, MySuppliserCommand.class);
        intent.putExtra("formId", formId);
        // The list is cast to Serializable for the extra; the ArrayList that MySupplier passes
        // meets this.
        intent.putExtra("commandBeanList", (java.io.Serializable) commandBeans);
        context.startActivity(intent);
    }
}
