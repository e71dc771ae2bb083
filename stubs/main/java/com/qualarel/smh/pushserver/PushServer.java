/*
 * Stand-in for the app's XMPP push server (xmpp.service.example:6222), which can't be had: an
 * in-process server that the Smack stand-in's Connection logs in to instead of opening a socket.
 * One session per account: a new login of the same account closes the older session with a
 * "conflict" error, as an XMPP server does. The backend stand-in or a test sends through it a
 * message (sendMessage), an IQ (sendIq) or a conflict (sendConflict: the account logs in
 * elsewhere); received() lists the stanzas that an account's sessions sent. Sending blocks until
 * the client's reader thread has handled the stanza.
 */
package com.qualarel.smh.pushserver;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushServer {
    private static PushServer instance;

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();

    public static synchronized PushServer get() {
        if (instance == null) {
            instance = new PushServer();
        }
        return instance;
    }

    /** The client end of a session: the connection that stanzas are delivered to. */
    public interface Client {
        void deliver(String stanza);

        void closeOnError(String condition);
    }

    public static final class Session {
        final String serviceName;
        final String user;
        final String resource;
        final Client client;

        Session(String serviceName, String user, String resource, Client client) {
            this.serviceName = serviceName;
            this.user = user;
            this.resource = resource;
            this.client = client;
        }
    }

    /** Opens a session for the account; the account's older session is closed with a conflict. */
    public Session login(String serviceName, String user, String password, String resource, Client client) {
        if (user == null || user.length() == 0 || password == null || password.length() == 0) {
            throw new SecurityException("not-authorized");
        }
        Session session = new Session(serviceName, user, resource, client);
        Session old;
        synchronized (this) {
            old = sessions.put(user, session);
        }
        if (old != null && old.client != null) {
            old.client.closeOnError("conflict");
        }
        return session;
    }

    public void logout(Session session) {
        synchronized (this) {
            if (sessions.get(session.user) == session) {
                sessions.remove(session.user);
            }
        }
    }

    /** A stanza that a session sent. */
    public void receive(Session session, String stanza) {
        synchronized (this) {
            if (sessions.get(session.user) != session) {
                throw new IllegalStateException("session closed");
            }
            List<String> list = received.get(session.user);
            if (list == null) {
                list = new ArrayList<String>();
                received.put(session.user, list);
            }
            list.add(stanza);
        }
    }

    public synchronized boolean isOnline(String user) {
        Session s = sessions.get(user);
        return s != null && s.client != null;
    }

    /** Waits up to timeoutMillis for the account to be online. */
    public boolean awaitOnline(String user, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!isOnline(user)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The stanzas the account's sessions sent, oldest first. */
    public synchronized List<String> received(String user) {
        List<String> list = received.get(user);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Forgets every session and stanza. */
    public synchronized void reset() {
        sessions.clear();
        received.clear();
    }

    /** Sends a message to the account; false when it is not online. */
    public boolean sendMessage(String user, String subject, String body, String title, int servertime) {
        Session s = online(user);
        if (s == null) {
            return false;
        }
        Message message = new Message();
        message.setFrom(s.serviceName);
        message.setTo(user + "@" + s.serviceName + "/" + s.resource);
        message.setSubject(subject);
        message.setBody(body);
        message.setTitle(title);
        message.setServertime(servertime);
        s.client.deliver(message.toXML());
        return true;
    }

    /** Sends an IQ of the given type with the given child element XML; false when not online. */
    public boolean sendIq(String user, String type, String childXml) {
        Session s = online(user);
        if (s == null) {
            return false;
        }
        s.client.deliver("<iq id=\"s" + System.nanoTime() + "\" type=\"" + type + "\" from=\"" + s.serviceName
                + "\" to=\"" + user + "@" + s.serviceName + "/" + s.resource + "\">" + childXml + "</iq>");
        return true;
    }

    /** The account logs in elsewhere, which closes its session here with a conflict. */
    public boolean sendConflict(String user) {
        Session s = online(user);
        if (s == null) {
            return false;
        }
        login(s.serviceName, user, "elsewhere", "elsewhere", null);
        return true;
    }

    private synchronized Session online(String user) {
        Session s = sessions.get(user);
        return s != null && s.client != null ? s : null;
    }
}
