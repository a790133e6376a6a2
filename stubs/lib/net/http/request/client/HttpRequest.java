/*
 * Stand-in for the HTTP library's request type (lib.net.http); only its method
 * names are used.
 */
package lib.net.http.request.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
