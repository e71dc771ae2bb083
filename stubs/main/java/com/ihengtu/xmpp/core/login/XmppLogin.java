/*
 * Stand-in for the com.ihengtu XMPP library's XmppLogin. Called members only.
 */
package com.ihengtu.xmpp.core.login;

import android.content.Context;

import com.ihengtu.xmpp.core.manager.ConnectionManager;

public final class XmppLogin {

    private XmppLogin() {
    }

    /** Logs in to the push server (on the caller's thread). */
    public static void login(Context context, String user, String password, String resource, String clientSubNumber) {
        ConnectionManager.getInstance().login(context, user, password, resource);
    }

    public static void loginout(Context context, String reason) {
        ConnectionManager.getInstance().logout();
    }
}
