/*
 * Base for the client-facing mobile endpoints, giving them status codes, the storage service,
 * exception formatting and the configured site id.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.google.inject.Inject;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.filter.ParameterFilter;
import uz.yt.eimzo.server.handler.AbstractHandler;
import uz.yt.eimzo.server.mobile.service.storage.StorageService;
import uz.yt.eimzo.server.util.ExceptionUtils;

public class AbstractMobileFrontendHandler extends AbstractHandler {

    public final static int STATUS_BAD = 0;

    public final static int STATUS_OK = 1; // for /auth, /sign and /status

    public final static int STATUS_NOT_UPLOADED = 2; // status for /status handler

    public final static int STATUS_ERROR_STORAGE_BACKEND = -1;

    public final static int STATUS_ERROR_NOT_FOUND = -2;

    /**
     * Here the unspecified error is -9 and retry-later is -10, where the backend uses -99 and
     * -100.
     */
    public final static int STATUS_ERROR_UNSPECIFIED = -9;

    public final static int STATUS_ERROR_TRY_LATER = -10;

    @Inject
    Config config;

    @Inject
    StorageService storageService;

    @Inject
    ExceptionUtils exceptionUtils;

    protected final static ParameterFilter PARAMETER_FILTER = new ParameterFilter();

    public AbstractMobileFrontendHandler(String handlerPath) {
        super(handlerPath);
    }

    /**
     * Reads the config key on every call and falls back to "0000" when it is unset, so a caller
     * that uses it twice reads the config twice.
     */
    public String getSiteId() {
        return config.getString("mobile.siteId", "0000");
    }

}
