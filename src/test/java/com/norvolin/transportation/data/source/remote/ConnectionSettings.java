package com.norvolin.transportation.data.source.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import com.norvolin.transportation.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Stores the connection settings as the connection settings screen does.
 */
final class ConnectionSettings {

    private ConnectionSettings() {
    }

    static void set(String serverAddress, String username, String password) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.connection_server_address_key), serverAddress)
                .putString(context.getString(R.string.connection_username_key), username)
                .putString(context.getString(R.string.connection_password_key), password)
                .commit();
    }
}
