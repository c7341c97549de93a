/*
 * Stand-in for the maker's tunnel library, which can't be had: the state of one client connection.
 */
package uz.yt.eimzo.tunnel.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
