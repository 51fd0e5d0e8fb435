/*
 * Records the start time, passes the request to logRequest, forwards it unchanged, then hands the
 * response and start time to logResponse and returns the response as received.
 */
package com.norvolin.android.core.network.client;

import okio.Buffer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*package*/  class LoggingInterceptor implements Interceptor {

    private final String TAG = LoggingInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        long t1 = System.nanoTime();
        Request request = chain.request();

        logRequest(request);

        Response response = chain.proceed(request);
        logResponse(response, t1);

        return response;
    }

    private void logRequest(Request request) {
    }

    /**
     * Writes the body of a rebuilt copy into an okio Buffer and decodes it as UTF-8; a missing
     * body and a write failure give the same fallback text.
     */
    private String bodyToString(Request request) {
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            if (copy.body() != null) {
                copy.body()
                        .writeTo(buffer);

                return buffer.readUtf8();
            }
        } catch (IOException e) {
            return "Could not parse body";
        }
        return "Could not parse body";
    }

    private void logResponse(Response response, long t1) {
    }
}
