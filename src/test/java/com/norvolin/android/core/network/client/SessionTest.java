/*
 * Tests how the app's HTTP client keeps a session token with the server. A MockWebServer
 * dispatcher acts as a login form: GET on /login gives a preliminary X-CSRF-TOKEN, a correct POST
 * gives a session token, and any other request without that token is redirected to
 * /login?auth=required. Every request is logged as method, path and token, so the tests assert the
 * exact sequence the client sends. The tests cover automatic login and retry, reuse and loss of
 * the session, concurrent requests during a login, and a wrong password.
 */
package com.norvolin.android.core.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.source.remote.TransportationHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import retrofit2.Response;

/**
 * The session the client keeps with the server, through the app's HTTP client.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** A server that wants the session token from a login with mobile / transport. */
    private final MockWebServer server = new MockWebServer();
    /**
     * Each entry is "METHOD path token" and is appended on the server's dispatcher thread; string
     * concatenation writes "null" when the header is absent.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String token = request.getHeader("X-CSRF-TOKEN");
                requests.add(request.getMethod() + " " + request.getPath() + " " + token);
                // The order of the checks matters: GET on any /login path, including
                // /login?auth=required, returns the form, only the exact /login path reaches the
                // credential check, and every other path passes only with the session token.
                if (request.getPath().startsWith("/login") && request.getMethod().equals("GET")) {
                    return new MockResponse().setHeader("X-CSRF-TOKEN", "preliminary").setBody("<html/>");
                } else if (request.getPath().equals("/login")) {
                    // The login succeeds only when the preliminary token comes back together with
                    // exactly this form body; anything else gets a 401.
                    boolean valid = "preliminary".equals(token)
                            && request.getBody().readUtf8().equals("username=mobile&password=transport");
                    return valid ? new MockResponse().setHeader("X-CSRF-TOKEN", "session")
                            : new MockResponse().setResponseCode(401);
                } else if ("session".equals(token)) {
                    return new MockResponse().setBody("[{\"id\":1,\"name\":\"Dock\",\"code\":\"L-1\"}]");
                }
                // A request without the session token is answered with a redirect to the login
                // page, and the client follows it as the next logged GET.
                return new MockResponse().setResponseCode(302).setHeader("Location", "/login?auth=required");
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    private Response<List<Location>> getLocations(String password) throws IOException {
        // Points the client at this server's base URL.
        return getLocations(server.url("/").toString(), password);
    }

    private Response<List<Location>> getLocations(String serverAddress, String password) throws IOException {
        StandIn.connectTo(serverAddress, "mobile", password);
        // The log is cleared after the settings are stored and before the call, so it holds only
        // this call's requests.
        requests.clear();
        return TransportationHttpClient.getInstance().getLocations().execute();
    }

    @Test
    public void aRequestWithoutSessionLogsInWithTheSettingsAndIsRetried() throws IOException {
        Response<List<Location>> response = getLocations("transport");

        assertEquals("Dock", response.body().get(0).getName());
        String path = "/rest/v2/mobile/transportation/locations";
        // The first request carries no valid token and is sent to the login page.
        assertTrue(requests.get(0).startsWith("GET " + path));
        assertTrue(requests.get(1).startsWith("GET /login?auth=required"));
        // After the redirect the client fetches the login page with no token (logged as null),
        // posts the credentials with the preliminary token, then repeats the original request with
        // the session token, giving five requests in all.
        assertEquals(Arrays.asList("GET /login null", "POST /login preliminary", "GET " + path + " session"),
                requests.subList(2, 5));
        assertEquals(5, requests.size());

        // A second call reuses the stored session token: one request and no login.
        getLocations("transport");
        assertEquals(Arrays.asList("GET " + path + " session"), requests);

        // A failed connection drops the session, so the next request logs in anew.
        MockWebServer stopped = new MockWebServer();
        // A server that is started and then shut down at once gives a local address that refuses
        // connections.
        stopped.start();
        stopped.shutdown();
        // Connecting to that address fails with an IOException, which reaches the caller.
        assertThrows(IOException.class, () -> getLocations(stopped.url("/").toString(), "transport"));
        getLocations("transport");
        // The log entry ends in a space, so the first request after the failure sends an empty
        // token header rather than none (none would log null); the full five-request login that
        // follows shows the old session was dropped.
        assertEquals("GET " + path + " ", requests.get(0));
        assertEquals(5, requests.size());
    }

    @Test
    public void requestsWaitingWhileAnotherLogsInTakeItsNewSession() throws Exception {
        AtomicInteger logins = new AtomicInteger();
        // Holds the token the server currently accepts; setting it to "expired" makes the client's
        // stored token invalid.
        AtomicReference<String> validToken = new AtomicReference<>("none");
        // The held latch opens once the first request is parked, and the release latch then lets
        // that request get its redirect.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String token = request.getHeader("X-CSRF-TOKEN");
                if (request.getPath().startsWith("/login") && request.getMethod().equals("GET")) {
                    return new MockResponse().setHeader("X-CSRF-TOKEN", "preliminary").setBody("<html/>");
                } else if (request.getPath().equals("/login")) {
                    // Each login issues a fresh numbered token, so logins counts how often the
                    // client logged in.
                    validToken.set("session-" + logins.incrementAndGet());
                    return new MockResponse().setHeader("X-CSRF-TOKEN", validToken.get());
                } else if (validToken.get().equals(token)) {
                    return new MockResponse().setBody("[{\"id\":1,\"name\":\"Dock\",\"code\":\"L-1\"}]");
                } else if ("expired".equals(validToken.get()) && held.getCount() == 1) {
                    // The first request on the expired session waits until the second has logged in.
                    held.countDown();
                    // Only the first request that meets the expired session is parked, for up to
                    // 30 seconds; later ones are redirected at once.
                    release.await(30, TimeUnit.SECONDS);
                }
                return new MockResponse().setResponseCode(302).setHeader("Location", "/login?auth=required");
            }
        });
        // The first call logs in and gets session-1; the next line makes the server stop accepting
        // it.
        getLocations("transport");
        validToken.set("expired");

        AtomicReference<Response<List<Location>>> waited = new AtomicReference<>();
        Thread first = new Thread(() -> {
            try {
                waited.set(TransportationHttpClient.getInstance().getLocations().execute());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        first.start();
        // Waits until the first request is parked, so the next call meets the same stale token.
        assertTrue(held.await(30, TimeUnit.SECONDS));
        // This call logs in (session-2) and gets data while the first is still waiting.
        assertEquals("Dock", TransportationHttpClient.getInstance().getLocations().execute().body().get(0).getName());
        release.countDown();
        first.join();

        assertEquals("Dock", waited.get().body().get(0).getName());
        // The two logins are the first call's and the main thread's, so the released request got
        // data through session-2 without a third login.
        assertEquals(2, logins.get());
    }

    @Test
    public void aWrongPasswordEndsOnTheLoginPageAs403WithoutLooping() throws IOException {
        // With the wrong password the POST is answered with a 401.
        Response<List<Location>> response = getLocations("wrong");

        // The caller sees a 403 even though the server answered the login POST with a 401.
        assertEquals(403, response.code());
        assertTrue(requests.get(1).startsWith("GET /login?auth=required"));
        assertEquals(Arrays.asList("GET /login null", "POST /login preliminary"), requests.subList(2, 4));
        // Four requests only: the original call is not retried and the client makes no second
        // login attempt.
        assertEquals(4, requests.size());
    }
}
