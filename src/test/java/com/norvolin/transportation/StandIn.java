package com.norvolin.transportation;

import android.content.Context;
import android.preference.PreferenceManager;

import com.norvolin.transportation.data.source.local.TransportationRequestBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;

import backend.StandInBackend;

/** The backend stand-in of stubs/ and the connection settings that point at it. */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Starts the stand-in on a free port, points the connection settings at it as user mobile /
     * transport and drops the request builder singleton (see {@link #resetRequestBuilder()}).
     */
    public static StandInBackend start() throws IOException {
        StandInBackend backend = StandInBackend.start(0, Paths.get("stubs/backend-data.json"));
        connectTo("http://127.0.0.1:" + backend.getPort(), "mobile", "transport");
        resetRequestBuilder();
        return backend;
    }

    /** Stores the connection settings as the connection settings screen does. */
    public static void connectTo(String serverAddress, String username, String password) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.connection_server_address_key), serverAddress)
                .putString(context.getString(R.string.connection_username_key), username)
                .putString(context.getString(R.string.connection_password_key), password)
                .commit();
    }

    /**
     * The request builder singleton keeps the context (and queue) of the test that made it first;
     * a real process has one application, each test has its own, so a test starts without it.
     */
    public static void resetRequestBuilder() {
        ReflectionHelpers.setStaticField(TransportationRequestBuilder.class, "instance", null);
    }
}
