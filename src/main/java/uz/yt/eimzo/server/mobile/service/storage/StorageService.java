/*
 * Declares storage for a mobile signing session keyed by documentId. A session creates an id,
 * issues and reads a challenge, then uploads, polls and fetches a PKCS#7 string. Backend failures
 * are declared as StorageBackendException and unknown ids as NotFoundException.
 */
package uz.yt.eimzo.server.mobile.service.storage;

import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.exception.StorageBackendException;

public interface StorageService {
    String generateDocumentId() throws StorageBackendException;

    String generateChallenge(String documentId) throws StorageBackendException, NotFoundException;

    String getChallenge(String documentId) throws StorageBackendException, NotFoundException;

    void uploadPkcs7(String documentId, String pkcs7) throws StorageBackendException, NotFoundException;

    boolean isPkcs7Uploaded(String documentId) throws StorageBackendException, NotFoundException;

    String fetchPkcs7(String documentId) throws StorageBackendException, NotFoundException;
}
