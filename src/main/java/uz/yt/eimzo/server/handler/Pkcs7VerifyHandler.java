/*
 * Base class for the verify endpoints: holds the timing histogram and failure counter shared by
 * every subclass, plus convert, which maps a VerifyResult to a JSON response. Subclasses decode
 * the request, call the verify service and hand the result to convert inside their own timer/catch
 * blocks.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.LinkedList;
import java.util.List;

import uz.yt.cams.pki.view.Pkcs7InfoView;
import uz.yt.eimzo.server.json.Pkcs7VerifyJsonResponse;
import uz.yt.eimzo.server.service.pkcs7.FailedSignerInfoResult;
import uz.yt.eimzo.server.service.pkcs7.VerifyResult;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.FailedSignerInfoResultView;
import uz.yt.eimzo.server.util.Pkcs7SignerInfoViewEx;

public abstract class Pkcs7VerifyHandler extends AbstractHandler {
    public Pkcs7VerifyHandler(String handlerPath) {
        super(handlerPath);
    }

    @Inject
    DtoConverter dtoConverter;

    /**
     * Static fields are registered once per JVM, so both subclasses write into these same metrics;
     * registering the same name a second time would throw.
     */
    final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("pkcs7_verify_process_seconds")
            .help("pkcs7_verify_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5, 10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    final static Counter responseFailCounter = Counter.build()
            .name("pkcs7_verify_fail_count")
            .help("tpkcs7_verify_fail_count")
            .register();

    /**
     * Status 1 is treated as success and builds a response from the full PKCS#7 info view; any
     * other status builds an error response carrying the status, message and the failing signer if
     * present.
     */
    protected Pkcs7VerifyJsonResponse convert(VerifyResult result) {
        if (result.getStatus() == 1) {
            Pkcs7InfoView piv = dtoConverter.convert(result.getInfo());

            // A null or empty duplicate-failure list both take the plain success response at the
            // end of this branch.
            if (result.getFailedDuplicateSignerInfoList() != null && !result.getFailedDuplicateSignerInfoList().isEmpty()) {
                List<FailedSignerInfoResultView> failedDuplicateSignerInfoList = new LinkedList<>();
                for (FailedSignerInfoResult fsir : result.getFailedDuplicateSignerInfoList()) {
                    Pkcs7SignerInfoViewEx failedSignerInfo = dtoConverter.convert(fsir.getFailedSignerInfo());
                    // Certificate chain and exception are cleared on each failed signer view so
                    // the response carries only the signer details.
                    failedSignerInfo.setCertificateChain(null);
                    failedSignerInfo.setException(null);
                    failedDuplicateSignerInfoList.add(new FailedSignerInfoResultView(
                            fsir.getStatus(),
                            fsir.getMessage(),
                            failedSignerInfo
                    ));
                }
                return new Pkcs7VerifyJsonResponse(
                        piv, failedDuplicateSignerInfoList
                );
            }
            return new Pkcs7VerifyJsonResponse(piv);
        } else {
            // Stays null when the result names no failed signer, so the error response is then
            // built with a null signer view.
            Pkcs7SignerInfoViewEx signerInfoView = null;
            if (result.getFailedSignerInfo() != null) {
                signerInfoView = dtoConverter.convert(result.getFailedSignerInfo());
                signerInfoView.setCertificateChain(null);
                signerInfoView.setException(null);
            }
            return new Pkcs7VerifyJsonResponse(
                    result.getStatus(), result.getMessage(), signerInfoView
            );
        }
    }
}
