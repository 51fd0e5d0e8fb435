/*
 * Adds the stored X-CSRF-TOKEN and a keep-alive header to each request, then inspects the
 * response. When no valid session exists or the server redirected to a login path, a synchronized
 * refresh fetches a preliminary CSRF token, logs in with stored credentials and keeps the token
 * from the login response header plus the last auth HTTP code. On success the request is retried
 * with the new token. On failure the response comes back with the recorded code. A thread whose
 * token was already replaced by another thread just retries. An IOException clears the token,
 * forcing sign-in next time.
 */
package com.norvolin.android.core.network.client;

import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.android.core.network.services.AuthenticationService;

import timber.log.Timber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manages session state. Also does sign in {@link
 * AuthenticationService#doLogin(String, String, String)}
 * and check session {@link AuthenticationService#getCsrfToken()}
 *
 * Ensures that every request contains the X-CSRF-TOKEN header necessary for authentication.
 */
/*package*/ final class SessionStateInterceptor implements Interceptor {

    private static final String HEADER_X_CSRF_TOKEN = "X-CSRF-TOKEN";

    private final AuthenticationService authenticationService;
    private final NetworkSettingsHelper networkSettingsHelper;

    private final SessionKeeper sessionKeeper;

    public SessionStateInterceptor(AuthenticationService authenticationService,
                                   NetworkSettingsHelper networkSettingsHelper) {
        this.authenticationService = authenticationService;
        this.networkSettingsHelper = networkSettingsHelper;
        this.sessionKeeper = new SessionKeeper();
    }

    /**
     * The login call needs the preliminary token, so a failed first step skips login and returns
     * an empty token, leaving the session invalid.
     */
    private String getAuthenticationToken() throws IOException{
        String preliminaryToken = getPreliminaryToken();
        if (!isBlank(preliminaryToken)) {
            return getTokenByCredentials(preliminaryToken);
        }
        return "";
    }

    private String getPreliminaryToken() throws IOException {
        Response<ResponseBody> response = authenticationService.getCsrfToken().execute();
        // Recorded even on failure, so a 500 here makes isValidSession false and a rebuilt
        // response carry 500.
        sessionKeeper.setResponseCode(response.code());

        String preliminaryToken = "";
        if (response.isSuccessful()) {
            preliminaryToken = parseCsrfToken(response);
        } else {
            Timber.e("Failed to establish connection to server");
        }
        return preliminaryToken;
    }

    private String getTokenByCredentials(String preliminaryToken) throws IOException, NullPointerException {
        Call<ResponseBody> loginCall =
                authenticationService
                        .doLogin(preliminaryToken,
                                networkSettingsHelper.getUsername(),
                                networkSettingsHelper.getPassword());
        Response<ResponseBody> response = loginCall.execute();

        sessionKeeper.setResponseCode(response.code());
        String csrfToken = "";

        if (response.isSuccessful()) {
            csrfToken = parseCsrfToken(response);
        } else {
            Timber.e("Failed to log in");
        }
        return csrfToken;
    }

    /**
     * Compares the URL after redirects with the one sent; a request aimed directly at a login URL
     * does not count as a redirect.
     */
    private boolean isRedirectingToLogin(Request request, okhttp3.Response response) {
        return response.request().url().pathSegments().contains("login") && !request.url().equals(response.request().url());
    }

    private String parseCsrfToken(Response<ResponseBody> response) {
        String token = response.headers().get(HEADER_X_CSRF_TOKEN);

        // The null check must come first because isBlank reads the argument's length.
        if (token == null || isBlank(token)) {
            Timber.d("Could not parse CSRF token");
            token = "";
        }
        return token;
    }

    private Request getRequestWithHeaders(Chain chain) {
        return chain.request().newBuilder()
                .header(HEADER_X_CSRF_TOKEN, sessionKeeper.getSessionToken())
                .header("Connection", "keep-alive")
                .build();
    }

    /**
     * Example: two threads send "abc" and both are redirected; the first stores "xyz", so for the
     * second isExpired("abc") is false and it only retries with "xyz".
     */
    private boolean sessionNotAcquiredByOtherThread(String usedToken) {
        return sessionKeeper.noSession() || sessionKeeper.isExpired(usedToken);
    }

    /**
     * Synchronized so that only one thread signs in at a time; a valid session without a login
     * redirect returns the response untouched.
     */
    private synchronized okhttp3.Response threadSafeRefreshSession(Chain chain, Request request, okhttp3.Response response) throws IOException, NullPointerException {
        if (sessionKeeper.isValidSession() && !isRedirectingToLogin(request, response)) {
            return response;
        } else if (sessionNotAcquiredByOtherThread(request.header(HEADER_X_CSRF_TOKEN))) {
            sessionKeeper.setSessionToken(getAuthenticationToken());
            if (sessionKeeper.isValidSession()) {
                // getRequestWithHeaders reads the token again, so the retry carries the new token
                // rather than the one in request. OkHttp makes no new request while the previous
                // response is open.
                response.close();
                return chain.proceed(getRequestWithHeaders(chain));
            } else {
                // The body is kept, but the status becomes the code from the last of
                // getPreliminaryToken or getTokenByCredentials.
                return sessionKeeper.getRebuiltResponse(response);
            }
        } else {
            response.close();
            return chain.proceed(getRequestWithHeaders(chain));
        }
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // Before the first sign-in the stored token is empty, so this response leads into a
        // sign-in in threadSafeRefreshSession.
        Request request = getRequestWithHeaders(chain);

        okhttp3.Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // An empty token makes noSession true, so the next request signs in again.
            sessionKeeper.setSessionToken("");
            throw e;
        }
        return threadSafeRefreshSession(chain, request, response);
    }

    // True when the text is empty or consists only of whitespace characters.
    private static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both checks are needed: isWhitespace rejects no-break spaces, which isSpaceChar
            // accepts.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts with an empty token and code 200, so before any sign-in only the token makes the
     * session invalid.
     */
    private static final class SessionKeeper {
        private String sessionToken;
        private int responseCode;

        public SessionKeeper() {
            sessionToken = "";
            responseCode = 200;
        }

        public okhttp3.Response getRebuiltResponse(okhttp3.Response response) {
            return response.newBuilder().code(responseCode).build();
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        /**
         * A blank used token never counts as expired; requests sent without a session are handled
         * by noSession instead.
         */
        public boolean isExpired(String usedToken) {
            return !isBlank(usedToken) && usedToken.equals(sessionToken);
        }

        public boolean isValidSession() {
            // Example: token "abc" with last code 204 is valid; with 401 it is not.
            return !isBlank(sessionToken) && 200 <= responseCode && 299 >= responseCode;
        }

        public boolean noSession() {
            return isBlank(sessionToken);
        }

        public void setResponseCode(int code) {
            responseCode = code;
        }
    }
}
