/*
 * Stand-in for the HTTP library's request parameters (lib.net.http; a.a.a.e.b_2 in the first
 * commit): the body entity a POST sends.
 */
package lib.net.http.request;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
