package com.norvolin.android.core.helpers.network.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvolin.android.core.BaseApplication;
import com.norvolin.transportation.R;

/**
 * Reads the connection settings (server address, username and password) that the connection
 * settings screen stores in the default shared preferences of the running app. They are read
 * anew on every call, so a changed setting applies at once.
 */
public class NetworkSettingsHelper {

    /*package*/ NetworkSettingsHelper() {
    }

    private String getString(final int keyResId, final String defaultValue) {
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(keyResId), defaultValue);
    }

    /**
     * The server address as entered, with a trailing slash added when it has none, because the
     * REST client resolves its endpoint paths against this URL. An empty address gives the default
     * one.
     */
    public String getBaseUrl() {
        String serverAddress = getString(R.string.connection_server_address_key, "");
        if (serverAddress.isEmpty()) {
            serverAddress = BaseApplication.getContext().getString(R.string.connection_server_address_default);
        }
        return serverAddress.endsWith("/") ? serverAddress : serverAddress + "/";
    }

    /**
     * Returns an empty string when no username is set.
     */
    public String getUsername() {
        return getString(R.string.connection_username_key, "");
    }

    /**
     * Returns an empty string when no password is set.
     */
    public String getPassword() {
        return getString(R.string.connection_password_key, "");
    }
}
