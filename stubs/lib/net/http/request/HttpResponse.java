/*
 * Stand-in for the HTTP library's response (lib.net.http): the body the server
 * answered, in result.
 */
package lib.net.http.request;

public class HttpResponse<T> {

    public T result;

    public HttpResponse(T result) {
        this.result = result;
    }
}
