/*
 * Shows the account management screen: it inflates the layout, sets the title, looks up two
 * clickable rows and opens either the password change screen or the third-party binding screen,
 * depending on which row is tapped.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

public class SettingAccountManage extends BaseActivity implements View.OnClickListener {

    private FrameLayout passwordItem;
    private FrameLayout bindOtherItem;
    private TextView passwordText;
    @Override
    public void initView() {
        setContentView(R.layout.activity_account_manager);
        TitleBar.addTitle(this,"账户管理");
        bindViews();
    }

    private void bindViews() {
        passwordItem = (FrameLayout) findViewById(R.id.flPasswork);
        bindOtherItem = (FrameLayout) findViewById(R.id.flBindOther);
        passwordText = (TextView) findViewById(R.id.tv_pass);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {

    }

    /**
     * Both rows must already have been found by bindViews, which initView calls, or these calls
     * would dereference null.
     */
    @Override
    public void initListener() {
        passwordItem.setOnClickListener(this);
        bindOtherItem.setOnClickListener(this);
    }


    /**
     * One Intent is built per click, and only its target class depends on the tapped row's id; a
     * tap from any other view falls to default and starts nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.flPasswork:
                intent.setClass(this, SettingModifyPassword.class);
                startActivity(intent);
                break;
            case R.id.flBindOther:
                intent.setClass(this, PersonSettingBindingThird.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
