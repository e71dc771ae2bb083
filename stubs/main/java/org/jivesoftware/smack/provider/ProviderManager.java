/*
 * Stand-in for Smack's ProviderManager (org.jivesoftware.smack.provider), as shipped inside the
 * com.ihengtu XMPP library: the IQ providers by child element name and namespace.
 */
package org.jivesoftware.smack.provider;

import java.util.HashMap;
import java.util.Map;

public class ProviderManager {
    private static ProviderManager instance;
    private final Map<String, Object> iqProviders = new HashMap<String, Object>();

    public static synchronized ProviderManager getInstance() {
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    public synchronized void addIQProvider(String elementName, String namespace, Object provider) {
        iqProviders.put(elementName + "#" + namespace, provider);
    }

    public synchronized Object getIQProvider(String elementName, String namespace) {
        return iqProviders.get(elementName + "#" + namespace);
    }
}
