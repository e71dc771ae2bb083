/*
 * Storage hook that MessageDispatcher.receiveMessage calls to save each accepted message before
 * listeners hear of it.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.xmpp.beans.Msg;

/**
 * 对应保存机制
 */
public interface MessageCallback {
	void save(Msg msg);
}
