/*
 * Shows a dialog that cannot be dismissed, telling the user the account is disabled; its single
 * button logs out all sessions and closes the activity, and SystemMessageHandler starts it when a
 * system_roll message arrives.
 */
package com.qualarel.smh.client.xmpp.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.views.OneButtonRemindDialog;

/**
 * 封号
 */
public class LockDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showLockDialog(this, getString(R.string.app_name), "您的账号已被禁用");
	}

	public OneButtonRemindDialog showLockDialog(final Context context,
			String title, String message) {
		OneButtonRemindDialog remindDialog = new OneButtonRemindDialog(context,
				title, // 标题
				message, // msg
				context.getString(R.string.xmpp_other_login_exit), // 按钮上显示的内容
				new OneButtonRemindDialog.OneRemindListener() { // 监听事件
					@Override
					public void onConfirm() {
						LoginUtils.logoutAll(context);
						LockDialogActivity.this.finish();
					}
				});
		
		// With back and cancel disabled, the button is the only way out, and it always logs out.
		remindDialog.setCanceledOnBack(false);
		remindDialog.setCancelable(false);
		remindDialog.show();
		
		return remindDialog;
	}
}
