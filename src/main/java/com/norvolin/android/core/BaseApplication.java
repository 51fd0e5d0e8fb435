package com.norvolin.android.core;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;

/**
 * Base of the apps built on the core library. It keeps the application context for the helpers
 * that are reached without one and registers the icon fonts that {@code IconTextView} and
 * {@code IconDrawable} show ("{fa-...}" and "{mdi-...}"). WorkManager is started by the manifest's
 * start-up provider; where no provider runs (Robolectric installs none), it starts on first use with
 * this application's configuration.
 */
public class BaseApplication extends Application implements Configuration.Provider {

    private static Context context;

    /**
     * The application context of the running app; null before {@link #onCreate()}.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that everything a subclass starts after super.onCreate() can reach it.
        context = getApplicationContext();
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialCommunityModule());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
