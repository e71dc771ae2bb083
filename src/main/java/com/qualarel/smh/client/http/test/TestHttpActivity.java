/*
 * Screen with one button that sends a login request and shows the reply as a toast. initView
 * inflates the layout and finds the result view and the button. initListener then wires the
 * button, so initView must have run first or testButton is still null. Each click calls
 * requestLogin, which builds a form map and queues the call through ServiceFactory.
 */
package com.qualarel.smh.client.http.test;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.http.api.StringCallback;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class TestHttpActivity extends BaseActivity {

    private TextView resultView;
    private Button testButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_test_http);
        resultView = (TextView) findViewById(R.id.result);
        testButton = (Button) findViewById(R.id.test);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLogin();
            }
        });
    }

    private void requestLogin() {
        // Fixed mobile and password values, sent unchanged on every click.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");
        params.put("password", "123456");

        // Success and failure both end in a short toast anchored on resultView; the text of the
        // view itself is never changed.
        ServiceFactory.createLoginService()
                .login(params)
                .enqueue(new StringCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.show(resultView, result, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFail(String error) {
                        ToastUtil.show(resultView, error, Toast.LENGTH_SHORT);
                    }
                });
    }
}
