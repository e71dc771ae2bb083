/*
 * Stand-in for the com.ihengtu XMPP library's XmppNetworkHelper. Called members only.
 */
package com.ihengtu.xmpp.core.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class XmppNetworkHelper {

    private XmppNetworkHelper() {
    }

    /** Whether the active network is there and connected. */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }
}
