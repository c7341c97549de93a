/*
 * Contract for a ping that returns a Pong, and for sending authentication and signing events with
 * caller IP, host, serial number and X.500 name.
 */
package uz.yt.eimzo.server.service.notifier;

public interface Notifier {
    Pong ping() throws Exception;
    void sendAuth(String realIP, String host, String serialNumber, String x500Name) throws Exception;
    void sendSign(String realIP, String host, String serialNumber, String x500Name, String signingTime, String messageDigest) throws Exception;
}
