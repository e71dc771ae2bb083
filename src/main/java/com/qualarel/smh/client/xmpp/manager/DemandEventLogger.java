/*
 * Listener that DemandManager calls for each demand IQ; it logs the call and returns early when no
 * login info is stored, and XmppReceiver adds and removes it through
 * MessageDispatcher.demandListener.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.utils.LogUtil;

public class DemandEventLogger implements DemandManager.DemandListener{

	@Override
	public void onDemand(DemandIq demandIq) {
		LogUtil.log("MyOnDemandEventListener", "demand Listener");
		if (ClientApplication.getInstance().loadLoginInfo() == null) {
			return;
		}
		if (demandIq.getAction() == DemandIq.DemandAction.ACTION_CONFIRM) {
			
		}
	}
}
