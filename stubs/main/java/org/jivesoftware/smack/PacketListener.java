/*
 * Stand-in for Smack's PacketListener (org.jivesoftware.smack), as shipped inside the com.ihengtu
 * XMPP library. Called members only.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
    void processPacket(Packet packet);
}
