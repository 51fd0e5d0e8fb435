/*
 * Replays queued REST requests to the server on a background worker thread and reports one overall
 * result code to a ResultReceiver. onHandleIntent uses the caller's receiver or a logging
 * fallback, checks for Wi-Fi or mobile connectivity, loads every stored RestRequest from the queue
 * DAO and hands each one to doRequest. doRequest maps the stored endpoint to a payload type,
 * rebuilds the payload from its JSON body and passes the matching TransportationApi call to one of
 * two senders. The senders delete a queue entry only on an HTTP success and otherwise set the
 * shared hasErrors flag, which decides between RESULT_OK and RESULT_ERROR once the whole queue has
 * been tried.
 */
package com.norvolin.transportation.data.source.remote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.network.RestRequest;
import com.norvolin.android.core.services.receivers.QueueReceiver;
import com.norvolin.android.core.utils.database.RequestQueueDAO;
import com.norvolin.transportation.data.entities.BatchData;
import com.norvolin.transportation.data.entities.PackingData;
import com.norvolin.transportation.data.entities.TransportationData;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class TransportationPushService extends IntentService {

	private final String TAG = TransportationPushService.class.getSimpleName();
    /**
     * Result codes passed to the receiver; RESULT_OK is sent only when every queued request in the
     * run succeeded.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    private TransportationApi client;
    private ResultReceiver receiver;
    private Bundle resultBundle;
    private RequestQueueDAO requestQueueDAO;
    private Gson gson;
    private ArrayList<RestRequest> list = new ArrayList<>();
    /**
     * Set by either sender on any failed request and reset at the start of each intent, so errors
     * do not carry over between runs.
     */
    private boolean hasErrors = false;

    public TransportationPushService() {
        super("TransportationPushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueueDAO = new RequestQueueDAO(getApplicationContext());
        client = TransportationHttpClient.getInstance();
        gson = new Gson();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            if (workIntent.getParcelableExtra("receiver") != null) {
                receiver = workIntent.getParcelableExtra("receiver");
            } else {
                setLocalReceiver();
            }

            // A fresh, empty bundle for each intent; nothing is put into it, so receivers get only
            // the result code.
            resultBundle = new Bundle();
            hasErrors = false;

            if (isNetworkConnected()) {
                // Requests run in the order findAll returns them, one blocking call at a time. A
                // failure does not stop the loop, so later requests are still tried, and
                // successful ones leave the queue even when the run reports RESULT_ERROR.
                list = (ArrayList) requestQueueDAO.findAll();
                if (!list.isEmpty()) {
                    for (RestRequest rq : list) {
                        doRequest(rq);
                    }
                    if(hasErrors){
                    	receiver.send(RESULT_ERROR, resultBundle);
                    }else{
                    	receiver.send(RESULT_OK, resultBundle);
                    }
                } else {
                    // With an empty queue no result code is sent to the receiver at all.
                    Timber.e("List was empty");
                }
            } else {
                // When offline, the queue is left untouched and the receiver gets RESULT_ERROR.
                receiver.send(RESULT_ERROR, resultBundle);
            }

        }
    }

    private void doRequest(RestRequest rq) {
        // Endpoints not listed keep -1, so the second switch does nothing and the request stays
        // queued for the next run.
        int requestType = -1;
        switch (rq.getEndpoint()) {
            case "rest/v2/mobile/devices":
                requestType = 0;
                break;
            case TransportationService.POST_DROP_OFF:
                requestType = 1;
                break;
            case TransportationService.POST_PICK_UP:
                requestType = 2;
                break;
            case TransportationService.POST_TRANSFER:
                requestType = 3;
                break;
            case TransportationService.POST_MANUFACTURING:
            	requestType = 4;
            	break;
            case TransportationService.POST_PACKING:
            	requestType = 5;
            	break;
        }
        switch (requestType) {
            case 0:
                AndroidDevice androidDevice = gson.fromJson(rq.getBody(), AndroidDevice.class);
                sendDeviceInfo(androidDevice);

                break;
            case 1:
                TransportationData dropOff = gson.fromJson(rq.getBody(), TransportationData.class);
                // The entity's guid is passed as the queue id, so a success removes the queue row
                // whose id equals that guid.
                sendTransportationData(dropOff.getGuid(), client.postDropOffs(dropOff));

                break;
            case 2:
                TransportationData pickUp = gson.fromJson(rq.getBody(), TransportationData.class);
                sendTransportationData(pickUp.getGuid(), client.postPickUps(pickUp));
                break;
            case 3:
                TransportationData transfer = gson.fromJson(rq.getBody(), TransportationData.class);
                sendTransportationData(transfer.getGuid(), client.postTransfers(transfer));
                break;
            case 4:
            	BatchData manufacturing = gson.fromJson(rq.getBody(), BatchData.class);
            	sendTransportationData (manufacturing.getGuid(), client.postManufacturing(manufacturing));
            	break;
            case 5:
            	PackingData packing = gson.fromJson(rq.getBody(), PackingData.class);
            	sendTransportationData(packing.getGuid(), client.postPacking(packing));
            	break;
        }
    }


    /**
     * Only Wi-Fi and mobile transports are checked; if only another network type is connected,
     * this returns false.
     */
    private boolean isNetworkConnected() {
        final ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device may lack one of the network types, in which case its info is null
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    private void removeItemFromQueue(List<String> response) {
        for (String id : response) {
            requestQueueDAO.deleteById(id);
        }
    }

    private void sendDeviceInfo(AndroidDevice device) {
        Call<String> call = client.postDevice(device);
        // A successful device registration is removed from the queue under this fixed id, whatever
        // the device payload contains.
        final String REQUEST_ID = "DEVICE_RQ";
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                requestQueueDAO.deleteById(REQUEST_ID);
            } else {
            	Timber.e(response.errorBody().string());
                hasErrors	= true;
            }
        } catch (IOException | JsonSyntaxException | NullPointerException e) {
            Timber.e(e.toString());
            hasErrors = true;
        }
    }
    
    private void sendTransportationData (String id, Call<List<String>> call) { 
        try {
            Response<List<String>> response = call.execute();
            if (response.isSuccessful()) {
                requestQueueDAO.deleteById(id);
            } else {
            	// errorBody can be null, so it is checked before being read as text.
            	ResponseBody body = response.errorBody();
            	if(body != null){
            		Timber.e(body.string());
            	}
                hasErrors	= true;
            }
        } catch (IOException | JsonSyntaxException | NullPointerException e) {
            Timber.e(e.toString());
            hasErrors = true;
        }
    }

    /**
     * Fallback when the caller passes no receiver: results only reach Timber.d. The Handler binds to
     * the IntentService worker thread's looper.
     */
    private void setLocalReceiver() {
        QueueReceiver localReceiver = new QueueReceiver(new Handler());
        localReceiver.setReceiver(new QueueReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
            	Timber.d("Local receiver");
                switch (resultCode) {
                    case RESULT_OK:
                    	Timber.d("Local receiver: RESULT_OK");
                        break;
                    case RESULT_ERROR:
                    	Timber.d("Local receiver: RESULT_ERROR");
                        break;
                }
            }
        });
        // Each intent without a receiver gets a new fallback, replacing whatever receiver the
        // previous intent left in this field.
        receiver = localReceiver;
    }

}
