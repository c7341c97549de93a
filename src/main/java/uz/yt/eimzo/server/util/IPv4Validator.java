package uz.yt.eimzo.server.util;

import java.util.regex.Pattern;

public class IPv4Validator {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");

    /**
     * True for a dotted IPv4 address such as "10.0.0.1"; false for null.
     */
    public boolean isValid(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
