/*
 * Answers whether the device is online by asking the system connectivity service for its active
 * network.
 */
package com.norvolin.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that exists but is
        // not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
