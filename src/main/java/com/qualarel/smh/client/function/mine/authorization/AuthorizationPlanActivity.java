/*
 * Shows the "授权计划" screen from its layout, with a title bar whose back action finishes the
 * activity; it loads no data and registers no listeners of its own.
 */
package com.qualarel.smh.client.function.mine.authorization;

import android.view.View;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

public class AuthorizationPlanActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_authorization_plan);

        TitleBar.addTitle(this, "授权计划", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar back action goes through onBackPressed, so both it and the system
                // back key end up calling finish.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
