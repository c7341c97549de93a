/*
 * Backend check for mobile endpoints that verify signed results. It gathers the status codes they
 * return and the services they need for PKCS#7 verification, timestamping, notification, storage
 * and conversion. Subclasses pass their path to the base handler and then read the injected fields
 * directly.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.google.inject.Inject;

import java.security.Provider;

import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.server.filter.ParameterFilter;
import uz.yt.eimzo.server.handler.AbstractHandler;
import uz.yt.eimzo.server.mobile.service.storage.StorageService;
import uz.yt.eimzo.server.service.notifier.Notifier;
import uz.yt.eimzo.server.service.timestamper.Timestamper;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.ExceptionUtils;
import uz.yt.eimzo.server.util.IPv4Validator;
import uz.yt.eimzo.server.util.Pkcs7Utils;
import uz.yt.eimzo.server.util.TimeRangeValidator;

public class AbstractMobileBackendHandler extends AbstractHandler {

    /**
     * Codes of zero or above describe a normal outcome. Negative codes name the step that failed:
     * storage is -1, lookup is -2, the signature and certificate checks are -4 to -11, and -99 and
     * -100 are catch-alls. The frontend codes differ here, since their unspecified error is -9, so
     * a client must know which side answered.
     */
    public final static int STATUS_BAD = 0;

    public final static int STATUS_OK = 1;

    public final static int STATUS_NOT_UPLOADED = 2;

    public final static int STATUS_ERROR_STORAGE_BACKEND = -1;

    public final static int STATUS_ERROR_NOT_FOUND = -2;

    public final static int STATUS_ERROR_AUTH = -3;

    public final static int STATUS_ERROR_BAD_PKCS7_STRUCT = -4;

    public final static int STATUS_ERROR_BAD_PKCS7_SIGNATURE = -5;

    public final static int STATUS_ERROR_INVALID_PKCS7_CERTIFICATE = -6;

    public final static int STATUS_ERROR_INVALID_AT_SIGNING_TIME = -7;

    public final static int STATUS_FAILED_TO_VERIFY_PKCS7_SIGNATURE = -8;

    public final static int STATUS_ERROR_SIGNING_TIME_IS_OUT_OF_RANGE = -9;

    public final static int STATUS_ERROR_MAKE_PKCS7_ATTACHED = -10;

    public final static int STATUS_ERROR_VERIFY = -11;

    public final static int STATUS_ERROR_UNSPECIFIED = -99;

    public final static int STATUS_ERROR_TRY_LATER = -100;

    /**
     * Guice fills these fields only after the constructor has run, so no constructor may use them.
     */
    @Inject
    Provider provider;

    @Inject
    Notifier notifier;

    @Inject
    Pkcs7Utils pkcs7Utils;

    @Inject
    Timestamper timestamper;

    @Inject
    DtoConverter dtoConverter;

    @Inject
    IPv4Validator iPv4Validator;

    @Inject
    StorageService storageService;

    @Inject
    ExceptionUtils exceptionUtils;

    @Inject
    TimeRangeValidator timeRangeValidator;

    @Inject
    CertificateStatusProvder certificateStatusProvder;

    @Inject
    TrustedCertificateProvider trustedCertificateProvider;

    /**
     * This single static filter instance is shared by every subclass of this class, apart from the
     * separate one held by the frontend base.
     */
    protected final static ParameterFilter PARAMETER_FILTER = new ParameterFilter();

    public AbstractMobileBackendHandler(String handlerPath) {
        super(handlerPath);
    }

}
