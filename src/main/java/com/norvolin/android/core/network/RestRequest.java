package com.norvolin.android.core.network;

/**
 * A REST request kept in the request queue until it is sent: the HTTP method, the server it was
 * meant for, the endpoint path (relative to the server) and the JSON body.
 */
public class RestRequest {

    private String id;

    private final String method;

    private final String baseUrl;

    private final String endpoint;

    private final String body;

    public RestRequest(final String id, final String method, final String baseUrl,
                       final String endpoint, final String body) {
        this.id = id;
        this.method = method;
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.body = body;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBody() {
        return body;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public void setId(String id) {
        this.id = id;
    }
}
