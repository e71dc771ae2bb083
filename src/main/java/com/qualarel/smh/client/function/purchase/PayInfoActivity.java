/*
 * Shows the payment amount and order number passed in through start(). Back navigation returns to
 * PurchaseOrder with index -1 instead of the previous screen.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.views.TitleBar;

public class PayInfoActivity extends BaseActivity {
    private String money;
    private String order;

    private TextView moneyView;
    private TextView orderView;
    private TextView noteView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_info);
        TitleBar.addTitle(this,"支付信息", new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moneyView = (TextView) findViewById(R.id.pay_info_money);
        orderView = (TextView) findViewById(R.id.pay_info_order);
        noteView = (TextView) findViewById(R.id.note_numb);

        // Both extras may be null when the activity is started without start(); the views then
        // show that text.
        money = getIntent().getStringExtra("money");
        order = getIntent().getStringExtra("order");
    }

    @Override
    public void initData() {
        moneyView.setText("￥"+money);
        orderView.setText(order);
        // The order string fills both the order view and the note view.
        noteView.setText(order);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("index", -1);
        intent.setClass(this, PurchaseOrder.class);
        // Together, the two flags clear the activities above an existing PurchaseOrder and deliver
        // this intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果在栈中有复用者
        startActivity(intent);
        // super then finishes this screen as usual after PurchaseOrder is launched.
        super.onBackPressed();
    }

    @Override
    public void initListener() {

    }

    /**
     * Puts the amount and order under the keys that initView reads.
     */
    public static void start(Context context, String money, String order) {
        Intent intent = new Intent(context, PayInfoActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
}
