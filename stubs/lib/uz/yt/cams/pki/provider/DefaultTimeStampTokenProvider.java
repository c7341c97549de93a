/*
 * Stand-in for the maker's PKI library, which can't be had: gets timestamp tokens from an RFC 3161
 * TSA over HTTP.
 */
package uz.yt.cams.pki.provider;

import java.net.URL;
import java.security.Provider;

import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.client.HttpTransport;
import uz.yt.cams.pki.client.TsaClient;
import uz.yt.cams.pki.exception.PKIFailureException;
import uz.yt.cams.pki.exception.ProviderException;

public class DefaultTimeStampTokenProvider implements TimeStampTokenProvider {

    private final Provider provider;
    private final URL url;

    public DefaultTimeStampTokenProvider(Provider provider, URL url) {
        this.provider = provider;
        this.url = url;
    }

    @Override
    public TimeStampToken get(byte[] data) throws ProviderException {
        TimeStampRequest request = TsaClient.generateTimeStampRequestWithOzDST1106(provider, data);
        try {
            TimeStampResponse response = new TimeStampResponse(
                    HttpTransport.post(url, "application/timestamp-query", request.getEncoded()));
            response.validate(request);
            if (response.getFailInfo() != null || response.getTimeStampToken() == null) {
                throw new PKIFailureException(response.getFailInfo() == null ? 0 : response.getFailInfo().intValue(), response.getStatusString());
            }
            return response.getTimeStampToken();
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException("TimeStampTokenProvider " + e.getMessage(), e);
        }
    }
}
