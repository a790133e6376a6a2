/*
 * Stand-in for the HTTP library's error type (lib.net.http): what went wrong with a
 * request, given to RequestCallback.onFailure.
 */
package lib.net.http.error;

public class HttpError extends Exception {

    public HttpError(String message, Throwable cause) {
        super(message, cause);
    }
}
