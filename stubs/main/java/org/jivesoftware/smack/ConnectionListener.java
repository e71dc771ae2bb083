/*
 * Stand-in for Smack's ConnectionListener (org.jivesoftware.smack), as shipped inside the
 * com.ihengtu XMPP library: how the library learns that the server closed the connection.
 */
package org.jivesoftware.smack;

public interface ConnectionListener {
    void connectionClosed();

    /** e.g. the message "conflict" when the same account logged in elsewhere */
    void connectionClosedOnError(Exception e);
}
