/*
 * Sets up the process at start: a debug logging tree, Joda time zone data, the HTTP client
 * singleton, the scheduled push service, version update checks and vector drawable support for
 * compat views.
 */
package com.norvolin.transportation;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvolin.android.core.BaseApplication;
import com.norvolin.android.core.workers.VersionUpdateWorker;
import com.norvolin.transportation.data.source.remote.TransportationHttpClient;
import com.norvolin.transportation.utils.AlarmSchedulerHelper;

import timber.log.Timber;

import net.danlew.android.joda.JodaTimeAndroid;

public class TransportationApplication extends BaseApplication {

    private final String APP_TAG = "Transportation";
    private TransportationApplicationHandler appHandler;
    @SuppressWarnings("WeakerAccess")
    public static final String PREFERENCES = "Norvolin.Transportation";

    private void initLogger() {
        // Planted unconditionally, so debug logging is active in every build type.
        Timber.plant(new Timber.DebugTree());
    }

    private void initPushService() {
        AlarmSchedulerHelper alarmScheduler = new AlarmSchedulerHelper(getApplicationContext());
        alarmScheduler.schedulePushService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appHandler = TransportationApplicationHandler.INSTANCE;
        initLogger();
        JodaTimeAndroid.init(this);
        // Called only so the client is created now; the returned instance is not kept.
        TransportationHttpClient.getInstance();
        initPushService();

        /* Set up version update requests */
        VersionUpdateWorker.Companion.initUpdateRequests(this, "https://downloads.probevendor.example/android/");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
