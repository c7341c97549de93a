/*
 * Defines a name-to-string cache with lookup, removal and per-entry time-to-live queries.
 */
package uz.yt.eimzo.server.service.cache;

public interface Cache {

     Integer put(String name, String value) throws Exception;

     String get(String name) throws Exception;

     Integer getTTL(String name) throws Exception;

     void remove(String name) throws Exception;

}
