package com.qualarel.smh.client.function.purchase;

import com.qualarel.smh.client.base.BaseActivity;

/**
 * All three init hooks are empty here.
 */
public class GoodsDetailsActivity extends BaseActivity {
    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
