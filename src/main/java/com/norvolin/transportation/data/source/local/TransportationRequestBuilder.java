/*
 * Turns outgoing payloads into POST requests against the configured base URL and adds them to the
 * inherited request queue, from which they are sent later. One shared instance is created lazily,
 * and only the context given on the first call is used. Packing data is queued under its own guid,
 * while device info always uses one fixed id and clears whatever is already queued under it first.
 */
package com.norvolin.transportation.data.source.local;

import android.content.Context;

import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.network.RequestBuilder;
import com.norvolin.android.core.network.RestRequest;
import com.norvolin.transportation.data.entities.PackingData;

public class TransportationRequestBuilder extends RequestBuilder {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out an instance that
     * is only partly built.
     */
    private static volatile TransportationRequestBuilder instance;


    private TransportationRequestBuilder(Context context) {
        super(context);
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static TransportationRequestBuilder getInstance(Context context) {
        if (instance == null) {
            synchronized (TransportationRequestBuilder.class) {
                if (instance == null) {
                    instance = new TransportationRequestBuilder(context);
                }
            }
        }
        return instance;
    }

    /**
     * Saves Device info in Queue
     *
     * @param device The Android device
     * @param url    The device endpoint
     */
    @Override
    public void saveDeviceInfo(final AndroidDevice device, final String url) {
        RestRequest restRequest = buildPost(device, networkSettingsHelper.getBaseUrl(), url);
        restRequest.setId("DEVICE_RQ");
        // Clears whatever is queued under the fixed id before the new request is added.
        requestQueueDAO.deleteById("DEVICE_RQ");
        addRequestToQueue(restRequest);
    }

    /**
     * Adds Packing Data to queue
     *
     * @param packingData The packing data
     * @param <T>         packing data tipe
     */
    public <T extends PackingData> void saveData(final T packingData, final String url) {
        RestRequest restRequest = buildPost(packingData, networkSettingsHelper.getBaseUrl(), url);
        // The request id is the payload's guid, so each packing record gets its own queue entry.
        restRequest.setId(packingData.getGuid());
        addRequestToQueue(restRequest);
    }
}
