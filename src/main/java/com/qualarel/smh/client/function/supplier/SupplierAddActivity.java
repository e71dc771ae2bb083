/*
 * Lets a user add a distributor by a code, either typed into the field or read from a scanned QR
 * code. Both paths end in submitCode, which posts the code along with the user id and a fixed add
 * parameter to GoldApi.addDistributor. On success, it opens a SupplierCodePopup anchored to the
 * confirm button, showing the response's "data" string. Scanning first checks the camera
 * permission; once it is granted, a callback is registered with ScanManager before CaptureActivity
 * opens, so the scan result returns to submitCode.
 */
package com.qualarel.smh.client.function.supplier;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.zbar.CaptureActivity;
import com.qualarel.smh.client.zbar.ScanManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplierAddActivity extends BaseActivity {
    private EditText passwordEdit;
    private ImageView scanButton;
    private TextView confirmButton;
    /**
     * Holds the last code that was submitted, whether typed or scanned.
     */
    private String code;
    private GoldApi api;
    /**
     * Keeps the last response's data string between calls.
     */
    private String qrResult;

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplier_add);
        TitleBar.addTitle(this, "");
        passwordEdit = (EditText) findViewById(R.id.password_ed);
        scanButton = (ImageView) findViewById(R.id.password_img);
        confirmButton = (TextView) findViewById(R.id.confirm);
    }

    @Override
    public void initData() {
        api = ServiceFactory.createService(GoldApi.class);
    }

    public void submitCode(String code) {
        // "0" is sent as the user id when no one is logged in.
        String userid = "0";
        if(LoginUtils.isLoggedIn()){
            userid = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String,String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("add","0");
        params.put("code",code);
        api.addDistributor(params).enqueue(new DialogCallback<ResultBean>(this, false) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper helper = new JsonHelper(new JSONObject(result.getJsonStr()));
                    qrResult = helper.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The popup opens after the try block, so it still appears when parsing fails. In
                // that case qrResult holds whatever the previous call left, which is null on the
                // first call.
                new SupplierCodePopup(SupplierAddActivity.this, qrResult).showAt(confirmButton);
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(confirmButton, result.getInfo(), -1);
            }
        });
    }

    @Override
    public void initListener() {
        scanButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                checkCameraPermission();
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The keyboard is hidden first, so the popup or toast that follows is not covered.
                hideKeyboard(passwordEdit);
                // The input is trimmed before the check, so input that is only spaces counts as
                // empty and gets a toast instead of a request. A code like " A1 " is sent as "A1".
                if (!TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    code = passwordEdit.getText().toString().trim();
                    submitCode(code);
                } else {
                    ToastUtil.show(v, "", -1);
                }
            }
        });
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // When the camera permission is missing, this call only asks for it and does not open
            // the scanner.
            ActivityCompat.requestPermissions(SupplierAddActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 1005);
        } else {
            startCapture();
        }
    }

    public void startCapture() {
        ScanManager.ScanCallback callback = new ScanManager.ScanCallback() {
            @Override
            public void onResult(String result) {
                // Empty scan results are ignored, so nothing is submitted.
                if (!TextUtils.isEmpty(result)) {
                    code = result;
                    submitCode(code);

                }

            }
        };
        // The callback is registered on the shared ScanManager before CaptureActivity is opened,
        // so the scanner has this screen to report back to.
        ScanManager.getInstance().setScanCallback(callback);
        Intent intent = new Intent(SupplierAddActivity.this, CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the screen with no extras; it reads nothing from its Intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SupplierAddActivity.class);
        context.startActivity(intent);
    }
}
