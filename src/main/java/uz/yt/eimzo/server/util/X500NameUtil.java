/*
 * Splits a distinguished-name string into an attribute-to-value map, using a configurable regular
 * expression to find the commas that begin a new attribute.
 */
package uz.yt.eimzo.server.util;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uz.yt.eimzo.server.conf.Config;

public class X500NameUtil {
    private Pattern x500SplitPattern;

    @Inject
    public X500NameUtil(Config config) {
        // The default pattern matches a comma, optional spaces, then a letter name or dotted
        // number and '='. A comma inside a value without such a key after it does not split, so
        // "CN=A, B,O=X" yields CN "A, B" and O "X".
        x500SplitPattern = Pattern.compile(config.getString("util.x500.split.pattern", ",(\\s)*([A-Za-z]+|[0-9\\.]+)="));
    }

    public Map<String, String> split(String x500Name) {
        List<String> list = new LinkedList<>();
        Matcher matcher = x500SplitPattern.matcher(x500Name);
        if (matcher.find()) {
            list.add(x500Name.substring(0, matcher.start()).trim());
            int last = matcher.start();
            while (matcher.find()) {
                // last points at the previous separator's comma, so last + 1 skips it, and trim
                // removes the spaces the pattern allowed.
                list.add(x500Name.substring(last + 1, matcher.start()).trim());
                last = matcher.start();
            }
            list.add(x500Name.substring(last + 1).trim());
        } else {
            list.add(x500Name.trim());
        }
        Map<String, String> map = new HashMap<>();
        for (String keyVal: list) {
            // A segment without '=' makes indexOf return -1, so substring throws; a repeated key
            // keeps only its last value.
            String key = keyVal.substring(0, keyVal.indexOf("="));
            String val = keyVal.substring(keyVal.indexOf("=")+1);
            map.put(key, val);
        }
        return map;
    }

}
