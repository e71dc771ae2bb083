/*
 * Stand-in for the com.ihengtu XMPP library's ConnectionManager, which no registry serves. Called
 * members only, plus login/logout for XmppLogin. It keeps the one connection to the push server
 * (the in-process stand-in) and tells the app of its state by the local broadcast
 * "smh.client.im.xmppchanged" with int extra "status": 35 logged in, 38 logged in again by
 * connect(), 33 logged out, 37 connection failed or lost, 36 closed because the account logged
 * in elsewhere (sent after 37).
 */
package com.ihengtu.xmpp.core.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ihengtu.xmpp.core.handler.MessageManagerHandler;
import com.ihengtu.xmpp.core.helper.XmppNetworkHelper;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ConnectionManager {
    public static boolean DEBUG_LOG = true;
    public static String host = "localhost";
    public static int port = 5222;

    static final String ACTION_STATUS = "smh.client.im.xmppchanged";
    static final int LOGGED_OUT = 33;
    static final int LOGGED_IN = 35;
    static final int CONFLICT = 36;
    static final int LOST = 37;
    static final int RECONNECTED = 38;

    private static ConnectionManager instance;

    /** One login, reconnect or logout at a time. */
    private final Object sessionLock = new Object();
    private Context context;
    private Connection connection;
    private String user;
    private String password;
    private String resource;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    /** Logs in again with the last account, if it was logged in and is not now. */
    public void connect() {
        synchronized (sessionLock) {
            Context ctx;
            synchronized (this) {
                if (user == null || (connection != null && connection.isAuthenticated())) {
                    return;
                }
                ctx = context;
            }
            open(ctx, RECONNECTED);
        }
    }

    public void login(Context context, String user, String password, String resource) {
        synchronized (sessionLock) {
            synchronized (this) {
                if (connection != null && connection.isAuthenticated() && user.equals(this.user)) {
                    return;
                }
                this.context = context.getApplicationContext();
                this.user = user;
                this.password = password;
                this.resource = resource;
            }
            open(this.context, LOGGED_IN);
        }
    }

    public void logout() {
        synchronized (sessionLock) {
            Connection closing;
            Context ctx;
            synchronized (this) {
                closing = connection;
                ctx = context;
                connection = null;
                user = null;
            }
            LoginManager.getInstance().setLoginStatus(LoginManager.LoginStatus.unlogin);
            if (closing != null) {
                closing.disconnect();
                broadcast(ctx, LOGGED_OUT);
            }
        }
    }

    private void open(final Context ctx, int status) {
        Connection old;
        final Connection conn = new Connection(host, DEBUG_LOG);
        synchronized (this) {
            old = connection;
            connection = conn;
        }
        if (old != null) {
            old.disconnect();
        }
        if (!XmppNetworkHelper.isConnectingToInternet(ctx)) {
            fail(ctx, "no network");
            return;
        }
        conn.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                MessageManagerHandler.getInstance(ctx).handleMessage((Message) packet);
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return packet instanceof Message;
            }
        });
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                LoginManager.getInstance().setLoginStatus(LoginManager.LoginStatus.unlogin);
                broadcast(ctx, LOST);
                if ("conflict".equals(e.getMessage())) {
                    broadcast(ctx, CONFLICT);
                }
            }
        });
        try {
            String u;
            String p;
            String r;
            synchronized (this) {
                u = user;
                p = password;
                r = resource;
            }
            conn.login(u, p, r);
        } catch (Exception e) {
            fail(ctx, String.valueOf(e));
            return;
        }
        LoginManager.getInstance().setLoginStatus(LoginManager.LoginStatus.logined);
        broadcast(ctx, status);
    }

    private void fail(Context ctx, String why) {
        if (DEBUG_LOG) {
            Log.w("ConnectionManager", "login to " + host + ":" + port + " failed: " + why);
        }
        LoginManager.getInstance().setLoginStatus(LoginManager.LoginStatus.unlogin);
        broadcast(ctx, LOST);
    }

    private static void broadcast(Context ctx, int status) {
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_STATUS).putExtra("status", status));
        }
    }
}
