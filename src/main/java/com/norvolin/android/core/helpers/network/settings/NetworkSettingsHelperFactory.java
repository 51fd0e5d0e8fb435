package com.norvolin.android.core.helpers.network.settings;

/**
 * Hands out the {@link NetworkSettingsHelper} of the process.
 */
public final class NetworkSettingsHelperFactory {

    private static final NetworkSettingsHelper networkSettingsHelper = new NetworkSettingsHelper();

    private NetworkSettingsHelperFactory() {
    }

    public static NetworkSettingsHelper getNetworkSettingsHelper() {
        return networkSettingsHelper;
    }
}
