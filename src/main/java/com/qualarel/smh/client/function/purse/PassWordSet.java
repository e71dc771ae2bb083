/*
 * Payment settings screen with two rows: one opens VerificationPwdActivity in FROM_SET_PAY mode to
 * change the payment password, and the other opens SetSecurityActivity in question-verification
 * mode to recover it.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

public class PassWordSet extends BaseActivity implements View.OnClickListener{
    private RelativeLayout modifyPwLayout;
    private RelativeLayout forgetPwLayout;

    /**
     * Finds the two rows that initListener registers clicks on, so it must run first.
     */
    @Override
    public void initView() {
        setContentView(R.layout.pass_word_set_layout);
        TitleBar.addTitle(this,"支付设置");
        modifyPwLayout= (RelativeLayout) findViewById(R.id.rl_modify_pw);
        forgetPwLayout= (RelativeLayout) findViewById(R.id.rl_forget_pw);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        modifyPwLayout.setOnClickListener(this);
        forgetPwLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_modify_pw://修改支付密码
                Intent intent= new  Intent(this,VerificationPwdActivity.class);
                intent.putExtra("from",VerificationPwdActivity.FROM_SET_PAY);
                startActivity(intent);
                break;
            case R.id.rl_forget_pw://忘记密码
                Intent paypass= new  Intent(this,SetSecurityActivity.class);
                paypass.putExtra("from",SetSecurityActivity.MODE_VERIFY_QUESTION);
                startActivity(paypass);
                break;
        }
    }

    /**
     * Used by the wallet screen when a payment password already exists.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context,PassWordSet.class);
        context.startActivity(intent);
    }
}
