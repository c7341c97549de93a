package uz.yt.eimzo.server.service.notifier.impl;

/**
 * The notifier's back end could not take the event.
 */
public class NotifierUnavailableException extends Exception {

    public NotifierUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
