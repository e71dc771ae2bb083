/*
 * Activity that finishes right after BaseActivity.onCreate, so its empty hooks run and it is
 * pushed onto ActivityStack, then removed in onDestroy.
 */
package com.qualarel.smh.client.function.download;

import android.os.Bundle;

import com.qualarel.smh.client.base.BaseActivity;

/**
 * 创建后立即结束的占位Activity
 */
public class ForDownloadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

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
