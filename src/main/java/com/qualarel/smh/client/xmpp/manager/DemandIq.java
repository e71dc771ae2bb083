/*
 * Holds one parsed demand IQ: the demand element's attributes filled in by DemandIqProvider, an
 * optional verify payload, and the business section with merchant counts and online and offline
 * merchant lists. DemandManager hands instances to its listeners, which read the action.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.xmpp.beans.MerchantDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class DemandIq extends IQ{
	public enum DemandAction {
		ACTION_CONFIRM("confirm"),
		ACTION_RELEASE("release"),
		ACTION_RESULTDEMAND("resultdemand"),
		ACTION_VERIFY("verify"),
		ACTION_ALONE("alone"),
		ACTION_MATCH("match");
		
		private String value;

		DemandAction(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return this.value;
		}
		
		/**
		 * Matches the attribute text exactly and case-sensitively, e.g. "confirm" gives
		 * ACTION_CONFIRM but "Confirm", an unknown word or null gives null, so getAction() can
		 * return null.
		 */
		public static DemandAction fromValue(String value){
			for (DemandAction action : DemandAction.values()){
				if (action.value.equals(value)){
					return action;
				}
			}
			return null;
		}
	}
	
	
	/**
	 * allCount and offlineCount come from the business element's all and offline attributes, and
	 * each info element adds one entry to the list of its enclosing section.
	 */
	public static class DemandBusiness {
		
		public int offlineCount;  
		public int allCount;  
		public List<MerchantDetailBean> onlineMerchants = new ArrayList<>();
		public List<MerchantDetailBean> offlineMerchants = new ArrayList<>();
		
	}

	private String id;
	private DemandAction action;
	private String servertime;
	private DemandBusiness business;
	
	private String count;
	private String payload;
	private String sid;

	public void setCount(String count) {
		this.count = count;
	}
	
	public void setServerTime(String serverTime) {
		this.servertime = serverTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String newParam) {
		this.id = newParam;
	}

	public void setBusiness(DemandBusiness business) {
		this.business = business;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	/**
	 * Returns an empty string, so this IQ adds no child element when serialized.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

	public DemandAction getAction() {
		return action;
	}

	public void setAction(DemandAction action) {
		this.action = action;
	}
}
