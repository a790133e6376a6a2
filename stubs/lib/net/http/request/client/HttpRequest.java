/*
 * Stand-in for the HTTP library's request type (lib.net.http; a.a.a.e.d.a_2 in the first commit);
 * only its method names are used.
 */
package lib.net.http.request.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
