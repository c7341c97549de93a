/*
 * Produces random document ids: the byte count is read once from mobile.documentIdSize (default
 * 4), and each call fills a new array of that many bytes from the injected Random and returns
 * Hex.fromBytes of it.
 */
package uz.yt.eimzo.server.mobile.util;

import com.google.inject.Inject;

import java.util.Random;

import uz.yt.eimzo.server.conf.Config;

public class DocumentIdGenerator {

    private final int DOCUMENT_ID_MIN_SIZE = 4;
    private final int DOCUMENT_ID_MAX_SIZE = 8;

    private final Random random;
    private final int documentIdSize;

    @Inject
    public DocumentIdGenerator(Config config, Random random) {
        this.random = random;
        this.documentIdSize = config.getInteger("mobile.documentIdSize", DOCUMENT_ID_MIN_SIZE);
    }

    public String generateDocumentId() {
        int ds = this.documentIdSize;
        if (ds < DOCUMENT_ID_MIN_SIZE) {
            ds = DOCUMENT_ID_MAX_SIZE;
        } else if (ds > DOCUMENT_ID_MAX_SIZE) {
            // Caps oversized settings, e.g. 12 becomes 8, so an id never holds more than 8 random
            // bytes.
            ds = DOCUMENT_ID_MAX_SIZE;
        }
        byte[] documentId = new byte[ds];
        random.nextBytes(documentId);
        return Hex.fromBytes(documentId);
    }
}
