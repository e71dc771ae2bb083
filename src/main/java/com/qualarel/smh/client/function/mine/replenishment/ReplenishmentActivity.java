/*
 * Shows the quick-replenishment screen: initView inflates the layout and adds a title bar whose
 * back button goes through onBackPressed, which only finishes the activity. initData and
 * initListener are empty.
 */
package com.qualarel.smh.client.function.mine.replenishment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

/**
 * 快速补货
 */
public class ReplenishmentActivity extends BaseActivity {
    @Override
    public void initView() {
        setContentView(R.layout.activity_replenishment);
        TitleBar.addTitle(this, "快速补货", new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       onBackPressed();
                   }
               }
        );
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Builds an explicit intent from the caller's context, so a caller needs only this method to
     * open the screen.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context,ReplenishmentActivity.class);
        context.startActivity(intent);
    }
}
