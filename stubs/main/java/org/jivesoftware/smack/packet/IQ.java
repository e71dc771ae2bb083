/*
 * Stand-in for Smack's IQ (org.jivesoftware.smack.packet), as shipped inside the com.ihengtu XMPP
 * library. Called members only.
 */
package org.jivesoftware.smack.packet;

public abstract class IQ extends Packet {
    private Type type = Type.GET;

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    /** The child element inside <iq/>, or null for none. */
    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<iq").append(attributes()).append(" type=\"").append(type).append("\">");
        String child = getChildElementXML();
        if (child != null) {
            buf.append(child);
        }
        buf.append("</iq>");
        return buf.toString();
    }

    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        /**
         * Matching is case-sensitive and a null string gives null, while Smack lowercases the
         * string before matching.
         */
        public static Type fromString(String type) {
            for (Type t : new Type[] { GET, SET, RESULT, ERROR }) {
                if (t.value.equals(type)) {
                    return t;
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
