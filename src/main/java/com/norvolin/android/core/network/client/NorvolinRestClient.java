package com.norvolin.android.core.network.client;

import android.os.Handler;
import android.os.Looper;

import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.android.core.network.services.AuthenticationService;
import com.norvolin.android.core.network.services.BaseService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST client of the server named in the connection settings (Retrofit with Gson on OkHttp).
 *
 * All services share one OkHttp client whose interceptors turn login pages into 403 responses
 * ({@link HttpStatusFixInterceptor}), keep the session ({@link SessionStateInterceptor}) and log
 * ({@link LoggingInterceptor}). The session's own calls ({@link AuthenticationService}) go through
 * a client without the session interceptor. The base URL is read from the settings on every call,
 * so a changed server address applies at once.
 */
public class NorvolinRestClient {

    private static final OkHttpClient authenticationClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())
            .build();
    private static final RetrofitHolder authenticationRetrofit = new RetrofitHolder(authenticationClient);
    private static final RetrofitHolder sessionRetrofit = new RetrofitHolder(createSessionClient());

    private BaseService baseService;

    protected NorvolinRestClient() {
    }

    private static OkHttpClient createSessionClient() {
        NetworkSettingsHelper networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        AuthenticationService authenticationService =
                createService(AuthenticationService.class, authenticationRetrofit);
        // The status fix comes first so that it also sees the responses the session interceptor
        // rebuilds after a failed login.
        return new OkHttpClient.Builder()
                .addInterceptor(new HttpStatusFixInterceptor())
                .addInterceptor(new SessionStateInterceptor(authenticationService, networkSettingsHelper))
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    /**
     * Each call of the returned service is made by a Retrofit service for the base URL in the
     * settings at that moment.
     */
    private static <S> S createService(final Class<S> serviceClass, final RetrofitHolder holder) {
        Object service = Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[]{serviceClass},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(holder.get().create(serviceClass), args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        return serviceClass.cast(service);
    }

    /**
     * Creates a service of the server whose calls carry the session.
     */
    public static <S> S createService(final Class<S> serviceClass) {
        return createService(serviceClass, sessionRetrofit);
    }

    public BaseService getBaseService() {
        if (baseService == null) {
            baseService = createService(BaseService.class);
        }
        return baseService;
    }

    /**
     * Keeps the Retrofit instance of one OkHttp client, built anew when the base URL changes.
     */
    private static final class RetrofitHolder {
        private final OkHttpClient client;
        private Retrofit retrofit;
        private String baseUrl;

        RetrofitHolder(final OkHttpClient client) {
            this.client = client;
        }

        synchronized Retrofit get() {
            String currentBaseUrl = NetworkSettingsHelperFactory.getNetworkSettingsHelper().getBaseUrl();
            if (retrofit == null || !currentBaseUrl.equals(baseUrl)) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(currentBaseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        // Answers of enqueued calls come on the main thread, as Retrofit does by
                        // itself on a device.
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                        .build();
                baseUrl = currentBaseUrl;
            }
            return retrofit;
        }
    }
}
