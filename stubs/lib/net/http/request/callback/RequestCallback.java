/*
 * Stand-in for the HTTP library's callback (lib.net.http): told the answer or the
 * error on the main thread.
 */
package lib.net.http.request.callback;

import lib.net.http.error.HttpError;
import lib.net.http.request.HttpResponse;

public interface RequestCallback<T> {

    void onSuccess(HttpResponse<T> response);

    void onFailure(HttpError error, String msg);
}
