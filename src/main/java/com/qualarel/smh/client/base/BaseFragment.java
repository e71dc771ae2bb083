/*
 * Base fragment that splits view setup into hooks. onCreateView delegates to createContentView and
 * keeps the result, onActivityCreated then runs initView and initData once the host activity
 * exists, and onDestroyView calls release so subclasses can free resources tied to the view.
 */
package com.qualarel.smh.client.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored so that the view built here stays referenced by the fragment.
        contentView = createContentView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    // 释放资源(子类覆盖)
    public void release() {
    }

    // 初始化视图(界面的响应事件)
    public abstract void initView();

    // 初始化数据
    public abstract void initData();

    // 创建内容视图
    public abstract View createContentView(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState);
}
