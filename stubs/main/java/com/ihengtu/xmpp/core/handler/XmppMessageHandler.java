/*
 * Stand-in for the com.ihengtu XMPP library's XmppMessageHandler: what the app hands incoming
 * messages to. Called members only.
 */
package com.ihengtu.xmpp.core.handler;

import org.jivesoftware.smack.packet.Message;

public interface XmppMessageHandler {
    boolean updateReceipt(String demandId, int demandType, boolean isSuccess);

    void addXmppMessage(Message msg);
}
