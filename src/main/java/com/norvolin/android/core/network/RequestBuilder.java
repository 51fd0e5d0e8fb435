package com.norvolin.android.core.network;

import android.content.Context;

import com.google.gson.Gson;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.utils.database.RequestQueueDAO;

import java.util.UUID;

/**
 * Builds REST requests and puts them in the request queue, from which the app's push service sends
 * them later.
 */
public abstract class RequestBuilder {

    protected final NetworkSettingsHelper networkSettingsHelper;
    protected final RequestQueueDAO requestQueueDAO;
    private final Gson gson;

    protected RequestBuilder(final Context context) {
        this.networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        this.requestQueueDAO = new RequestQueueDAO(context);
        this.gson = new Gson();
    }

    /**
     * A POST of the body as JSON to the endpoint of the server. It gets a random id, which the
     * caller may replace before queueing it.
     */
    protected RestRequest buildPost(final Object body, final String baseUrl, final String endpoint) {
        return new RestRequest(UUID.randomUUID().toString(), "POST", baseUrl, endpoint, gson.toJson(body));
    }

    protected void addRequestToQueue(final RestRequest restRequest) {
        requestQueueDAO.insert(restRequest);
    }

    /**
     * Saves Device info in Queue
     *
     * @param device The Android device
     * @param url    The device endpoint
     */
    public abstract void saveDeviceInfo(AndroidDevice device, String url);
}
