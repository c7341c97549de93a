/*
 * Stand-in for the maker's tunnel library, which can't be had: a fresh state for each client connection.
 */
package uz.yt.eimzo.tunnel.server;

import uz.yt.eimzo.tunnel.common.Context;
import uz.yt.eimzo.tunnel.common.ContextFactory;

public class ServerContextFactory implements ContextFactory {

    @Override
    public Context create() {
        return new Context();
    }
}
