/*
 * Serves GET requests on /ping by returning the result of the injected notifier's ping call as the
 * response object.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import uz.yt.eimzo.server.service.notifier.Notifier;

public class PingHandler extends AbstractHandler {

    @Inject
    Notifier notifier;

    public PingHandler() {
        super("/ping");
    }

    @Override
    public Object doGet(HttpExchange he) throws Exception {
        return this.notifier.ping();
    }
}
