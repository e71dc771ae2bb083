/*
 * Sends push IQs of type SET from the logged-in user's XMPP address over the current connection.
 * Registration carries a body, a register flag and the app version. The status call carries only a
 * body, so its register and appversion attributes go out empty. Both return silently when no login
 * info is stored or an argument is null, and skip sending when there is no connection.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.ClientApplication;
import com.ihengtu.xmpp.core.manager.ConnectionManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;

public class PushManager {

    /**
     * 推送注册
     */
    public static void sendPushRegistration(String body, String register) {
        if (ClientApplication.getInstance().loadLoginInfo() == null) {
            return;
        }
        if (body == null || register == null) {
            return;
        }
        // Example: user 42 on service s gives 42_1_dd@s/android, the account that XmppSessionManager
        // logs in. The service name comes from ConnectionPrefs, which XmppReceiver saves on connect.
        String username = ClientApplication.getInstance().loadLoginInfo().getUserId() + "_1_dd";
        String serviceName = ConnectionPrefs.getServiceName(ClientApplication.getInstance());
        String senderUsername = username + "@" + serviceName + "/android";

        PushIq pushIq = new PushIq();
        pushIq.setFrom(senderUsername);
        pushIq.setBody(body);
        pushIq.setRegister(register);
        pushIq.setAppVersion(ClientApplication.getInstance().getAppVersionName());
        pushIq.setType(IQ.Type.SET);
        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getConnection();
            if (conn != null) {
                // Send failures are only printed; the caller gets no result either way.
                conn.sendPacket(pushIq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * XmppSessionManager.logoutXmpp calls this with "0" before the XMPP logout, so it can still go
     * out over the open connection.
     */
    public static void sendPushStatus(String body) {
        if (ClientApplication.getInstance().loadLoginInfo() == null) {
            return;
        }
        if (body == null) {
            return;
        }
        // Builds the same sender address as sendPushRegistration.
        String username = ClientApplication.getInstance().loadLoginInfo().getUserId() + "_1_dd";
        String serviceName = ConnectionPrefs.getServiceName(ClientApplication.getInstance());
        String senderUsername = username + "@" + serviceName + "/android";

        PushIq pushIq = new PushIq();
        pushIq.setFrom(senderUsername);
        pushIq.setBody(body);
        pushIq.setType(IQ.Type.SET);
        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getConnection();
            if (conn != null) {
                conn.sendPacket(pushIq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
