/*
 * Stand-in for Smack's Packet (org.jivesoftware.smack.packet), as patched and shipped inside the
 * com.ihengtu XMPP library, which no registry serves. Called members only.
 */
package org.jivesoftware.smack.packet;

public abstract class Packet {
    private static long nextId = 0;

    private String packetID;
    private String from;
    private String to;

    public synchronized String getPacketID() {
        if (packetID == null) {
            synchronized (Packet.class) {
                // IDs here are "p" plus a counter shared by all packets, whereas Smack puts a
                // random prefix chosen once per run before its counter.
                packetID = "p" + (++nextId);
            }
        }
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The stanza as XML. */
    public abstract String toXML();

    /** Escapes text for XML. */
    protected static String escape(String text) {
        // Apostrophes pass through unchanged here, whereas Smack's StringUtils.escapeForXML turns
        // them into &apos;.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '&':
                out.append("&amp;");
                break;
            case '"':
                out.append("&quot;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

    protected String attributes() {
        StringBuilder buf = new StringBuilder();
        buf.append(" id=\"").append(escape(getPacketID())).append('"');
        if (to != null) {
            buf.append(" to=\"").append(escape(to)).append('"');
        }
        if (from != null) {
            buf.append(" from=\"").append(escape(from)).append('"');
        }
        return buf.toString();
    }
}
