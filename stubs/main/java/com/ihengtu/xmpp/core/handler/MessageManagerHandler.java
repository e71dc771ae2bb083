/*
 * Stand-in for the com.ihengtu XMPP library's MessageManagerHandler: hands each incoming message
 * to the app's XmppMessageHandler, if one is set. Called members only.
 */
package com.ihengtu.xmpp.core.handler;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;

public class MessageManagerHandler {
    private static MessageManagerHandler instance;
    private volatile XmppMessageHandler handler;

    public static synchronized MessageManagerHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManagerHandler();
        }
        return instance;
    }

    public void setXmppMessageHandler(XmppMessageHandler handler) {
        this.handler = handler;
    }

    /** Called by the library for each message the connection receives. */
    public void handleMessage(Message msg) {
        XmppMessageHandler target = handler;
        if (target != null) {
            target.addXmppMessage(msg);
        }
    }
}
