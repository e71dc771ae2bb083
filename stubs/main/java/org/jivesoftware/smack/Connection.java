/*
 * Stand-in for Smack's Connection (org.jivesoftware.smack), as patched and shipped inside the
 * com.ihengtu XMPP library, which no registry serves. Called members only, plus what the library
 * stand-in needs to log in. It talks to the in-process push server stand-in
 * (com.qualarel.smh.pushserver.PushServer) instead of a socket: stanzas go out as XML and come in
 * as XML, which this class parses (IQ child elements through ProviderManager's providers) and
 * hands to the packet listeners on its own reader thread, as Smack does.
 */
package org.jivesoftware.smack;

import android.util.Log;
import android.util.Xml;

import com.qualarel.smh.pushserver.PushServer;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class Connection {
    private final String serviceName;
    private final boolean debug;
    private final List<Object[]> packetListeners = new CopyOnWriteArrayList<Object[]>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final ExecutorService reader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Smack packet reader");
            t.setDaemon(true);
            return t;
        }
    });
    private PushServer.Session session;

    /**
     * Smack's Connection is abstract and is built from a ConnectionConfiguration; this one is
     * concrete and takes the service name and debug flag directly.
     */
    public Connection(String serviceName, boolean debug) {
        this.serviceName = serviceName;
        this.debug = debug;
    }

    public String getServiceName() {
        return serviceName;
    }

    public synchronized boolean isAuthenticated() {
        return session != null;
    }

    /** Logs in to the push server; throws when it refuses. */
    public synchronized void login(String user, String password, String resource) throws Exception {
        // No connect() call is needed first, because logging in opens the session itself, whereas
        // Smack refuses to log in on a connection that is not connected.
        session = PushServer.get().login(serviceName, user, password, resource, new PushServer.Client() {
            @Override
            public void deliver(final String stanza) {
                await(reader.submit(new Runnable() {
                    @Override
                    public void run() {
                        processStanza(stanza);
                    }
                }));
            }

            @Override
            public void closeOnError(final String condition) {
                synchronized (Connection.this) {
                    session = null;
                }
                await(reader.submit(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionListener l : connectionListeners) {
                            l.connectionClosedOnError(new Exception(condition));
                        }
                    }
                }));
                reader.shutdown();
            }
        });
    }

    public void disconnect() {
        PushServer.Session closing;
        synchronized (this) {
            closing = session;
            session = null;
        }
        if (closing != null) {
            PushServer.get().logout(closing);
            for (ConnectionListener l : connectionListeners) {
                l.connectionClosed();
            }
        }
        reader.shutdown();
    }

    public void sendPacket(Packet packet) {
        PushServer.Session current;
        synchronized (this) {
            current = session;
        }
        // Only a logged-in connection can send here; Smack checks only that the connection is
        // connected, which it is before any login.
        if (current == null) {
            throw new IllegalStateException("Not connected to server.");
        }
        String xml = packet.toXML();
        if (debug) {
            Log.d("Smack", "SENT " + xml);
        }
        PushServer.get().receive(current, xml);
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener != null) {
            packetListeners.add(new Object[] { listener, filter });
        }
    }

    public void removePacketListener(PacketListener listener) {
        for (Object[] entry : packetListeners) {
            if (entry[0] == listener) {
                packetListeners.remove(entry);
            }
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    private static void await(Future<?> done) {
        try {
            done.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void processStanza(String stanza) {
        if (debug) {
            Log.d("Smack", "RECV " + stanza);
        }
        Packet packet;
        try {
            packet = parse(stanza);
        } catch (Exception e) {
            Log.w("Smack", "unparsable stanza " + stanza, e);
            return;
        }
        if (packet == null) {
            return;
        }
        for (Object[] entry : packetListeners) {
            PacketFilter filter = (PacketFilter) entry[1];
            if (filter == null || filter.accept(packet)) {
                try {
                    ((PacketListener) entry[0]).processPacket(packet);
                } catch (RuntimeException e) {
                    Log.e("Smack", "packet listener failed", e);
                }
            }
        }
    }

    private Packet parse(String stanza) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(stanza));
        parser.nextTag();
        String kind = parser.getName();
        String id = parser.getAttributeValue("", "id");
        String from = parser.getAttributeValue("", "from");
        String to = parser.getAttributeValue("", "to");
        Packet packet;
        if ("message".equals(kind)) {
            packet = parseMessage(parser);
        } else if ("iq".equals(kind)) {
            IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
            packet = parseIQ(parser);
            if (packet == null) {
                return null;
            }
            ((IQ) packet).setType(type);
        } else {
            // Presence and every other stanza kind are dropped, whereas Smack parses presence too.
            return null;
        }
        packet.setPacketID(id);
        packet.setFrom(from);
        packet.setTo(to);
        return packet;
    }

    private Message parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        String servertime = parser.getAttributeValue("", "servertime");
        if (servertime != null) {
            message.setServertime(Integer.parseInt(servertime));
        }
        // Only subject, body, title and demand are read; the message type, thread and extensions
        // that Smack parses are ignored.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("subject".equals(name)) {
                message.setSubject(parser.nextText());
            } else if ("body".equals(name)) {
                message.setBody(parser.nextText());
            } else if ("title".equals(name)) {
                message.setTitle(parser.nextText());
            } else if ("demand".equals(name)) {
                message.setDemand(new Message.Demand(
                        Message.Demand.DemandMessageAction.fromValue(parser.getAttributeValue("", "action"))));
            }
        }
        return message;
    }

    /** The IQ's child element goes to its provider; an IQ nobody provides for is dropped. */
    private IQ parseIQ(XmlPullParser parser) throws Exception {
        // An IQ with no child element, such as an empty result, is dropped as well, so listeners
        // never see it; Smack still delivers such an IQ.
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return null;
        }
        Object provider = ProviderManager.getInstance().getIQProvider(parser.getName(), parser.getNamespace());
        if (provider instanceof IQProvider) {
            return ((IQProvider) provider).parseIQ(parser);
        }
        return null;
    }
}
