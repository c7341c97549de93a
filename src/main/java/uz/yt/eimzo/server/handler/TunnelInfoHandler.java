/*
 * Reports tunnel clients: GET on /backend/tunnel/info returns the list from the injected
 * ClientsStateProvider's listAll.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import uz.yt.eimzo.server.service.tunnel.ClientsStateProvider;
import uz.yt.eimzo.server.service.tunnel.TunnelServer;

public class TunnelInfoHandler extends AbstractHandler {
    final TunnelServer tunnelServer;

    @Inject
    ClientsStateProvider clientsStateProvider;

    /**
     * TunnelServer is passed to the constructor, while clientsStateProvider is field-injected, so
     * it is set by Guice after construction and must not be used here.
     */
    public TunnelInfoHandler(TunnelServer tunnelServer) {
        super("/backend/tunnel/info");
        this.tunnelServer = tunnelServer;
    }

    @Override
    public Object doGet(HttpExchange he) throws Exception {
        return clientsStateProvider.listAll();
    }
}
