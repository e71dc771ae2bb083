/*
 * Stand-in for Smack's PacketFilter (org.jivesoftware.smack.filter), as shipped inside the
 * com.ihengtu XMPP library. Called members only.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {
    boolean accept(Packet packet);
}
