/*
 * Turns the demand child of an incoming IQ into a DemandIq by walking pull-parser events until the
 * matching demand end tag. Two flags track whether the parser is inside an online or an offline
 * section, so each info element lands in the right merchant list. The business holder is attached
 * only when its end tag is seen. A verify action is cut short and its text returned as payload.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.xmpp.beans.MerchantDetailBean;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DemandIqProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		DemandIq demandIq = new DemandIq();
		DemandIq.DemandBusiness business = new DemandIq.DemandBusiness();
		// Starts from the event the parser is already on, so the demand start tag that Smack
		// positions it at is handled in the first pass.
		int eventType = parser.getEventType();
		boolean inOnline = false;
		boolean inOffline = false;
		while (true) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				LogUtil.log("xml", "start parse xml tag:" + nodeName);
				if (nodeName.equals("demand")) {
					demandIq.setId(parser.getAttributeValue("", "id"));
					demandIq.setAction(DemandIq.DemandAction.fromValue(parser.getAttributeValue("", "action")));
					demandIq.setCount(parser.getAttributeValue("", "count"));
					demandIq.setServerTime(parser.getAttributeValue("", "servertime"));
					demandIq.setSid(parser.getAttributeValue("", "sid"));
					
					// verify 的内容直接作为 payload 返回
					if (demandIq.getAction() == DemandIq.DemandAction.ACTION_VERIFY) {
						// nextText reads the element's text and leaves the parser on the demand
						// end tag, so no business data is parsed for verify.
						demandIq.setPayload(parser.nextText());
						return demandIq;
					} else {
						LogUtil.log("xml", "get parse demand action:" + String.valueOf(demandIq.getAction()) + " id:" + demandIq.getId());
					}
				}
				if (nodeName.equals("business")) {
					// Integer.valueOf throws NumberFormatException if either attribute is missing
					// or not a number, which ends parsing with that exception.
					business.allCount = Integer.valueOf(parser.getAttributeValue("", "all"));  // 总共商家
					business.offlineCount = Integer.valueOf(parser.getAttributeValue("", "offline"));  // 当前离线商家数量
				}
				if (nodeName.equals("online")) {
					inOnline = true;
				} else if (nodeName.equals("offline")) {
					inOffline = true;
				}
				// Example: <online><info/><info/></online><offline><info/></offline> yields two
				// online entries and one offline entry; an info outside both sections is dropped.
				if (nodeName.equals("info")) {
					MerchantDetailBean merchant = new MerchantDetailBean();
					if (inOnline) {
						business.onlineMerchants.add(merchant);
					} else if (inOffline) {
						business.offlineMerchants.add(merchant);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				LogUtil.log("xml", "end parse xml tag:" + nodeName);
				if ("demand".equals(nodeName)) {
					return demandIq;
				}
				// If the demand ends without a business element, the business field stays null.
				if (nodeName.equals("business")) {
					demandIq.setBusiness(business);
				}
				if (nodeName.equals("online")) {
					inOnline = false;
				} else if (nodeName.equals("offline")) {
					LogUtil.log("xml", "offline size:" + business.offlineMerchants.size());
					inOffline = false;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}	
	}
}
