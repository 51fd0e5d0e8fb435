package com.norvolin.android.core.helpers.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Device settings kept in the default shared preferences.
 */
public class SettingsHelper {

    private static final String DEVICE_ID = "device_id";

    private final SharedPreferences preferences;

    public SettingsHelper(final Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The id that tells this device apart in the data it sends. It is made (a random UUID) on the
     * first call and kept from then on.
     */
    public synchronized String getDeviceId() {
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
