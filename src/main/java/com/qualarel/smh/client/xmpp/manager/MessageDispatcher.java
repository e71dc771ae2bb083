/*
 * Singleton that accepts incoming chat messages, has the caller's MessageCallback save each one
 * and then, while enabled, broadcasts it as RECEIVE_MSG to the registered MessageListener objects.
 * It also holds the shared demandListener instance, which XmppReceiver both adds and removes, so
 * the removal matches the earlier add.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.xmpp.beans.Msg;
import com.ihengtu.xmpp.core.handler.XmppMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {
	public interface MessageListener {
		public enum MessageAction {
			RECEIVE_MSG, REMOVE_MSG, UPDATE_MSG, CANCEL_LOGIN
		}
		
		public void onMessageEvent(Msg msg, MessageAction action);
	}
	
	private static MessageDispatcher instance;
	
	/**
	 * When false, messages are still saved but listeners are not told.
	 */
	public boolean enabled = true;
    private List<MessageListener> listeners = new ArrayList<>();
    public XmppMessageHandler messageHandler = new SystemMessageHandler();
    public DemandManager.DemandListener demandListener = new DemandEventLogger();
    
	private MessageDispatcher() {

	}

	public static MessageDispatcher getInstance() {
		if (instance == null) {
			instance = new MessageDispatcher();
		}
		return instance;
	}
	
	public synchronized void receiveMessage(Msg msg, MessageCallback callback) {
		if (ClientApplication.getInstance().loadLoginInfo() == null) {
			return;
		}
		if (msg == null) {
			return;
		}
		// Saving runs before dispatch and the method is synchronized, so two calls never
		// interleave their save and dispatch steps.
		callback.save(msg);
		
		if (enabled) {
			dispatchMessage(msg, MessageListener.MessageAction.RECEIVE_MSG);
		}
	}
	
	public void dispatchMessage(Msg msg, MessageListener.MessageAction action) {
        MessageListener[] temp;
        synchronized (listeners) {
            temp = new MessageListener[listeners.size()];
            listeners.toArray(temp);
        }

        for (int i = 0; i < temp.length; i++) {
            temp[i].onMessageEvent(msg, action);
        }
    }
    
	/**
	 * Unlike DemandManager, duplicates are kept: a listener added twice gets each event twice, and
	 * removeListener drops one copy per call.
	 */
	public void addListener(MessageListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }
    
    public void removeListener(MessageListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }
}
