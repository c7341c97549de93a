package uz.yt.eimzo.server.service.notifier;

/**
 * Sends authentication and signing results to a notification endpoint.
 */
public interface Notifier {
    /**
     * Checks reachability and returns server-side connection details.
     */
    Pong ping() throws Exception;
    void sendAuth(String challenge, String subjectCN, String siteId, String siteUrl) throws Exception;
    void sendSign(String challenge, String siteId, String pkcs7, String subjectCN, String siteName, String siteUrl) throws Exception;
}
