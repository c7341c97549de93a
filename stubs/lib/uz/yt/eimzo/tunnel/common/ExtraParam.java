/*
 * Stand-in for the maker's tunnel library, which can't be had: a parameter the client sends in its handshake.
 */
package uz.yt.eimzo.tunnel.common;

public interface ExtraParam {
}
