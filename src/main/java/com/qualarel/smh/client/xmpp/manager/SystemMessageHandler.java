/*
 * Handles incoming XMPP messages for a logged-in user by content. Messages carrying a demand skip
 * the subject checks. system_message bodies are parsed as JSON into a SystemMsgBean that is saved
 * and dispatched through MessageDispatcher, and system_roll opens LockDialogActivity on the UI
 * thread. XmppReceiver installs a fresh instance when the connection status calls for it.
 */
package com.qualarel.smh.client.xmpp.manager;

import android.content.Intent;

import com.qualarel.smh.client.ActivityStack;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.xmpp.beans.Msg;
import com.qualarel.smh.client.xmpp.beans.SystemMsgBean;
import com.qualarel.smh.client.xmpp.chat.LockDialogActivity;
import com.ihengtu.xmpp.core.handler.XmppMessageHandler;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageHandler implements XmppMessageHandler {

	@Override
	public boolean updateReceipt(String demandId, int demandType, boolean isSuccess) {
		return true;
	}

	@Override
	public void addXmppMessage(Message msg) {

		if (ClientApplication.getInstance().loadLoginInfo() == null) {
			return;
		}
		
		msg.getDemand();
		if (msg.getDemand() != null){
			if (msg.getDemand().getAction() == Message.Demand.DemandMessageAction.ACTION_CONFIRM) {
				
			}
		} 
		else if ("system_message".equals(msg.getSubject())) {
			String body = msg.getBody();
			try {
				JsonHelper json = new JsonHelper(new JSONObject(body));
				// The body must be a JSON object with an ext object inside; a body that fails to
				// parse is printed and the message is dropped.
				JsonHelper exits_json = new JsonHelper(json.getJsonObject("ext"));
				handleSystemMessage(msg,json,exits_json);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if ("system_roll".equals(msg.getSubject())) {
			// Both the post and the started activity use whichever activity is on top of
			// ActivityStack at that moment, looked up again inside run().
			ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(),LockDialogActivity.class));
				}
			});
		}
	}

	private boolean handleSystemMessage(Message msg , JsonHelper body_json , JsonHelper ext_json){
		SystemMsgBean bean = new SystemMsgBean();
		String type = body_json.getString("type");
		String pic = body_json.getString("pic");
		String id = body_json.getString("id");
		String content = body_json.getString("content");

		// Keys go into setters whose names differ from them, e.g. the ext url lands in nickname,
		// the body pic in url and the body id in avatar, so readers of the bean must follow this
		// mapping.
		String url = ext_json.getString("url");
		String date = ext_json.getString("date");
		String ext_content = ext_json.getString("content");
		String  ext_id = ext_json.getString("id");

		bean.setDetail(msg.getTitle());
		// A non-numeric "type" throws NumberFormatException, which addXmppMessage catches and
		// prints, dropping the message.
		bean.setPriority(Integer.parseInt(type));
		bean.setAvatar(id);
		bean.setCategory(msg.getServertime());
		bean.setUrl(pic);
		bean.setNickname(url);
		bean.setContent(content);
		bean.setTitle(ClientApplication.getInstance().loadLoginInfo().getUserId());
		bean.setExtra(ext_id);
		bean.setActionUrl(ext_content);
		bean.setRemark(date);

		bean.setMsgType(Msg.MsgType.SYSTEMMSG.toString());
		MessageDispatcher.getInstance().receiveMessage(bean, MsgCallbackFactory.create());
		return false;
	}
}
