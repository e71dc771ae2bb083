/*
 * Gives tab screens a double-press exit on the back key. A second press within 2000 ms of the
 * previous one opens TabHomeActivity at tab 0 and calls ActivityStack finishAll. Otherwise a hint
 * toast is shown on anchorView and the time is recorded.
 */
package com.qualarel.smh.client.tabhome;

import android.view.View;

import com.qualarel.smh.client.ActivityStack;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.ToastUtil;

/**
 * 处理后退操作的基类
 */
public abstract class BaseTabActivity extends BaseActivity {

    private Long lastBackPressTime = 0L;
    protected View anchorView;

    @Override
    public void onBackPressed() {

        // lastBackPressTime starts at 0, so on the first press the difference is the whole epoch
        // time in milliseconds, which is far above 2000. A first press therefore never exits. If
        // anchorView is null, no toast appears, but the time is still stored.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            TabHomeActivity.start(this);
            ActivityStack.getInstance().finishAll();
        } else {
            if (anchorView != null) {
                ToastUtil.show(anchorView, "再按一次退出程序", -1);
            }
            lastBackPressTime = System.currentTimeMillis();
        }


    }


    @Override
    protected void onDestroy() {


        super.onDestroy();
    }
}
