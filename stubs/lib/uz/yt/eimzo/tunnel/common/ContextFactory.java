/*
 * Stand-in for the maker's tunnel library, which can't be had: makes the state of each client connection.
 */
package uz.yt.eimzo.tunnel.common;

public interface ContextFactory {

    Context create();
}
