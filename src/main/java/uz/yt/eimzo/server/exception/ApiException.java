/*
 * A checked exception carrying a numeric status along with its message and an optional cause.
 */
package uz.yt.eimzo.server.exception;

public class ApiException extends Exception{

    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public ApiException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
    
}
