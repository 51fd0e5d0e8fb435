package com.norvolin.android.core.models;

import android.os.Build;

/**
 * Device information sent to the server when a user logs in: which device, which user, which
 * version of the app and which model and Android version it runs on.
 */
public class AndroidDevice {

    private String deviceId;

    private int user;

    private String appVersion;

    private String model;

    private String osVersion;

    public AndroidDevice(final String deviceId, final int user, final String appVersion) {
        this.deviceId = deviceId;
        this.user = user;
        this.appVersion = appVersion;
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }
}
