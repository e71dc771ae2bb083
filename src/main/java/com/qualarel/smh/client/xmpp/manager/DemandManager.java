/*
 * Routes demand IQs from the XMPP connection to registered DemandListener objects. Loading the
 * class registers DemandIqProvider for the demand element in the jabber:iq:demand namespace.
 * registerPacketListener hooks a filtered listener onto the current connection, and each matching
 * packet goes to notifyListeners, which calls the listeners from a snapshot of the list.
 * XmppReceiver drives registration and listener changes from status broadcasts.
 */
package com.qualarel.smh.client.xmpp.manager;

import com.qualarel.smh.client.utils.LogUtil;
import com.ihengtu.xmpp.core.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

public class DemandManager {
	private static DemandManager instance;
	private List<DemandListener> listeners = null;
	
	static {
        // Runs once when the class is first loaded, so the provider is in place from the first
        // getInstance() call or other use of the class.
        ProviderManager pm = ProviderManager.getInstance();
        LogUtil.log("DemandManager", "DemandManager static is start");
        pm.addIQProvider("demand", "jabber:iq:demand", new DemandIqProvider());
    }
	
	private DemandManager(){
		
	}
	
	public static DemandManager getInstance() {
		if(instance == null){
			instance = new DemandManager();
		}
		return instance;
	}
	
	/**
	 * Only DemandIq packets pass, which the registered provider produces for demand elements, so
	 * the cast in processPacket holds.
	 */
	PacketFilter filter = new PacketFilter() {
		
	    @Override
	    public boolean accept(Packet packet) {
	        return packet instanceof DemandIq;
	    }
	};
	
	/**
	 * Forwards every received DemandIq to the registered listeners.
	 */
	private PacketListener packetListener = new PacketListener() {

	    @Override
	    public void processPacket(Packet packet) {
	    	DemandIq demandIq = (DemandIq)packet;
	    	LogUtil.log("demand", "demand manager handle demandIQ");
	    	notifyListeners(demandIq);
	    }
	};
	
	/**
	 * 添加xmpp监听
	 * @param listener DemandListener
	 */
	public void addListener(DemandListener listener) {
		LogUtil.log("demand", "addDemandEventListener:" + listener);
        if (listener == null) {
            return;
        }

        // Have a lazy listeners collection creation
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // Duplicates are ignored, so repeated status broadcasts adding the same listener do not
        // make it fire twice.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
	/**
	 * 移除xmpp监听
	 * @param listener DemandListener
	 */
    public void removeListener(DemandListener listener) {
    	LogUtil.log("demand", "removeDemandEventListener:" + listener);
        // Does nothing before the first add, since the list is created lazily.
        if (listener != null && listeners != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }
    
    /**
	 * 当收到DemandIq时，提交给监听器处理
	 * @param demandIq DemandIq
	 */
    public void notifyListeners(DemandIq demandIq) {
		LogUtil.log("demand", "demand manager handle demandIQ start while");
        // The list is copied under its lock and the listeners are called outside it, so a listener
        // may add or remove listeners during onDemand without disturbing this loop.
        DemandListener[] temp;
        synchronized (listeners) {
            temp = new DemandListener[listeners.size()];

            listeners.toArray(temp);
        }
        
        LogUtil.log("demand", "demand manager handle demandIQ listeners size:" + listeners.size());

        // Notify all listeners.
        for (int i = 0; i < temp.length; i++) {
        	LogUtil.log("demand", "demand manager handle demandIQ listener==" + temp[i].toString());
            temp[i].onDemand(demandIq);
        }
    }

    void registerPacketListener() {
		if (ConnectionManager.getInstance() == null || ConnectionManager.getInstance().getConnection() == null) {
			return;
		}
    	// Removing first means repeated calls leave a single registration on the connection;
    	// nothing happens while no connection exists.
    	ConnectionManager.getInstance().getConnection().removePacketListener(packetListener);
    	ConnectionManager.getInstance().getConnection().addPacketListener(packetListener, filter);
    }
    
	public interface DemandListener {
		public void onDemand(DemandIq demandIq);
	}
}
