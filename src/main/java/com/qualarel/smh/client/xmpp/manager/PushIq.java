/*
 * Push-settings IQ serialized as a push element in the jabber:iq:push namespace, with register and
 * appversion attributes and the body as its text.
 */
package com.qualarel.smh.client.xmpp.manager;

import org.jivesoftware.smack.packet.IQ;

public class PushIq extends IQ {
    /**
     * With these defaults an unset IQ still serializes fully, e.g. <push xmlns="jabber:iq:push"
     * register="" appversion="">0</push>.
     */
    String body = "0";
    String register = "";
    String appVersion = "";

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<push");
		buf.append(" ");
		buf.append("xmlns=\"");
		buf.append("jabber:iq:push");
		buf.append("\"");
        // The test passes for any non-null value, empty ones included, so an attribute is left out
        // only when its value is null.
        if (getRegister() != null || "".equals(getRegister())) {
            buf.append(" ");
            buf.append("register");
            buf.append("=");
            buf.append("\"");
            buf.append("" + getRegister());
            buf.append("\"");
        }
        if (getAppVersion() != null || "".equals(getAppVersion())) {
            buf.append(" ");
            buf.append("appversion");
            buf.append("=");
            buf.append("\"");
            buf.append("" + getAppVersion());
            buf.append("\"");
        }
		buf.append(">");
        buf.append(getBody());
		buf.append("</push>");
		return buf.toString();
	}
}
