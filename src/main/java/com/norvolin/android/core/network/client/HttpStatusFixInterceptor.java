package com.norvolin.android.core.network.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns responses that ended up on the login page into responses with status code 403.
 */

/*package*/ final class HttpStatusFixInterceptor implements Interceptor {

    /**
     * The URL of the request that produced the final response is checked, so a redirect to the
     * login page followed earlier in the chain is caught.
     */
    private boolean isUnauthorized(Response response) {
        String baseUrl = response.request().url().toString();
        return baseUrl.contains("login?auth=");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (isUnauthorized(response)) {
            // Only the status code changes; the login page's headers and body stay as they are.
            response = response.newBuilder().code(403).build();
        }

        return response;
    }
}
