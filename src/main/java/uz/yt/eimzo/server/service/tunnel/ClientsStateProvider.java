/*
 * Tracks the current state of each tunnel client, keyed by its socket address string, from
 * connect, authorize, upstream and disconnect events. The event callbacks update a shared HashMap
 * under a write lock. listAll reads the map under the read lock and returns copies, so callers
 * never hold references to live entries. An entry is created on connect, or on authorize or
 * upstream when no entry exists, and is removed on disconnect.
 */
package uz.yt.eimzo.server.service.tunnel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import uz.yt.eimzo.tunnel.server.event.AuthEventInfo;
import uz.yt.eimzo.tunnel.server.event.ConnectEventInfo;
import uz.yt.eimzo.tunnel.server.event.EventHandler;
import uz.yt.eimzo.tunnel.server.event.EventInfo;
import uz.yt.eimzo.tunnel.server.event.UpstreamEventInfo;

public class ClientsStateProvider implements EventHandler {

    /**
     * Holds one client's state name ("connected", "authorized" or "upstreaming") and the latest
     * info for each event kind; the provider changes its fields only while holding the write lock.
     */
    public static class State {
        String socketAddress;
        String stateName;
        ConnectEventInfo connectInfo;
        AuthEventInfo authInfo;
        UpstreamEventInfo upstreamInfo;

        public State(String socketAddress, String stateName) {
            this.socketAddress = socketAddress;
            this.stateName = stateName;
        }

        public State(String socketAddress, String stateName, ConnectEventInfo connectInfo) {
            this(socketAddress, stateName);
            this.connectInfo = connectInfo;
        }

        public State(String socketAddress, String stateName, AuthEventInfo authInfo) {
            this(socketAddress, stateName);
            this.authInfo = authInfo;
        }

        public State(String socketAddress, String stateName, UpstreamEventInfo upstreamInfo) {
            this(socketAddress, stateName);
            this.upstreamInfo = upstreamInfo;
        }

        public String getSocketAddress() {
            return socketAddress;
        }

        public String getStateName() {
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public ConnectEventInfo getConnectInfo() {
            return connectInfo;
        }

        public void setConnectInfo(ConnectEventInfo connectInfo) {
            this.connectInfo = connectInfo;
        }

        public AuthEventInfo getAuthInfo() {
            return authInfo;
        }

        public void setAuthInfo(AuthEventInfo authInfo) {
            this.authInfo = authInfo;
        }

        public UpstreamEventInfo getUpstreamInfo() {
            return upstreamInfo;
        }

        public void setUpstreamInfo(UpstreamEventInfo upstreamInfo) {
            this.upstreamInfo = upstreamInfo;
        }

        /**
         * Rebuilds each event info from its getters, so a listed snapshot does not change when
         * later events update this entry.
         */
        protected State copy() {
            State st = new State(socketAddress, stateName);
            st.connectInfo = connectInfo == null ? null : new ConnectEventInfo(connectInfo.getSocketAddress(), connectInfo.getEventDateTime());
            st.authInfo = authInfo == null ? null : new AuthEventInfo(authInfo.getSerialNumber(), authInfo.getX500Name(), authInfo.getEventDateTime());
            st.upstreamInfo = upstreamInfo == null ? null : new UpstreamEventInfo(upstreamInfo.getUpstreamSocketAddress(), upstreamInfo.getLocalSocketAddress(), upstreamInfo.getEventDateTime());
            return st;
        }
    }

    /**
     * Read or changed only while holding lock, because a HashMap is not safe for concurrent use.
     */
    final Map<String, State> states;
    final ReadWriteLock lock;

    public ClientsStateProvider() {
        states = new HashMap<>();
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public void connected(String clientSocketAddress, ConnectEventInfo connectInfo) {
        lock.writeLock().lock();
        try {
            // A repeated connect from the same address replaces the entry and drops any earlier
            // auth and upstream info.
            states.put(clientSocketAddress, new State(clientSocketAddress, "connected", connectInfo));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void authorized(String clientSocketAddress, AuthEventInfo authInfo) {
        lock.writeLock().lock();
        try {
            // Creates a bare entry when no connect was recorded, so an authorize that comes first
            // still gives an authorized entry with a null connectInfo.
            if (!states.containsKey(clientSocketAddress)) {
                states.put(clientSocketAddress, new State(clientSocketAddress, "connected"));
            }

            State st = states.get(clientSocketAddress);
            st.setStateName("authorized");
            st.setAuthInfo(authInfo);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void upstream(String clientSocketAddress, UpstreamEventInfo upstreamInfo) {
        lock.writeLock().lock();
        try {
            if (!states.containsKey(clientSocketAddress)) {
                states.put(clientSocketAddress, new State(clientSocketAddress, "connected"));
            }

            State st = states.get(clientSocketAddress);
            // Overwrites the state name but keeps any authInfo, so an authorized client that
            // starts upstreaming still shows its auth details.
            st.setStateName("upstreaming");
            st.setUpstreamInfo(upstreamInfo);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void disconnected(String clientSocketAddress, EventInfo eventInfo) {
        lock.writeLock().lock();
        try {
            // Removing an unknown address does nothing, and the event info argument is ignored.
            states.remove(clientSocketAddress);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Several readers may list at the same time; the list order follows HashMap iteration and is
     * unspecified.
     */
    public List<State> listAll() {
        lock.readLock().lock();
        try {
            List<State> list = new LinkedList<>();
            for (State s : states.values()) {
                // Copies are taken under the read lock, so no event can change a State while it is
                // being copied.
                list.add(s.copy());
            }
            return list;
        } finally {
            lock.readLock().unlock();
        }
    }
}
