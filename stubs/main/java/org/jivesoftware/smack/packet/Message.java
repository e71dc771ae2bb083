/*
 * Stand-in for Smack's Message (org.jivesoftware.smack.packet) as patched in the com.ihengtu XMPP
 * library: besides subject and body a message carries a title, the server time and an optional
 * demand. Called members only. On the wire:
 * <message id to from servertime="int"><subject/><body/><title/><demand action="confirm"/></message>
 */
package org.jivesoftware.smack.packet;

/**
 * Unlike Smack's Message, this one keeps no type, thread or extensions, so toXML never writes a
 * type attribute.
 */
public class Message extends Packet {
    private String subject;
    private String body;
    private String title;
    private int servertime;
    private Demand demand;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getServertime() {
        return servertime;
    }

    public void setServertime(int servertime) {
        this.servertime = servertime;
    }

    public Demand getDemand() {
        return demand;
    }

    public void setDemand(Demand demand) {
        this.demand = demand;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message").append(attributes()).append(" servertime=\"").append(servertime).append("\">");
        element(buf, "subject", subject);
        element(buf, "body", body);
        element(buf, "title", title);
        if (demand != null) {
            buf.append("<demand action=\"").append(demand.getAction()).append("\"/>");
        }
        buf.append("</message>");
        return buf.toString();
    }

    private static void element(StringBuilder buf, String name, String text) {
        if (text != null) {
            buf.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    /** The demand a message may carry. */
    public static class Demand {
        private final DemandMessageAction action;

        public Demand(DemandMessageAction action) {
            this.action = action;
        }

        public DemandMessageAction getAction() {
            return action;
        }

        public enum DemandMessageAction {
            ACTION_CONFIRM("confirm");

            private final String value;

            DemandMessageAction(String value) {
                this.value = value;
            }

            public static DemandMessageAction fromValue(String value) {
                for (DemandMessageAction action : values()) {
                    if (action.value.equals(value)) {
                        return action;
                    }
                }
                return null;
            }

            @Override
            public String toString() {
                return value;
            }
        }
    }
}
