/*
 * Read-only lookup of string and integer settings with fallback defaults.
 */
package uz.yt.eimzo.server.conf;

public interface Config {

    public String getString(String key, String defval);
    
    public Integer getInteger(String key, Integer defval);
    
    
}
