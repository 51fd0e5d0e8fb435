/*
 * Base activity that picks up the shared session holder on creation and implements the view
 * actions for launching the bar code scanner and the push service. The scanner methods only put
 * the request code into the scanner parameters, so results come back under that code.
 * startPushService() gives the service a result receiver that turns its outcome into a toast.
 */
package com.norvolin.transportation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norvolin.android.core.activities.AbstractActivity;
import com.norvolin.android.core.barcodescan.BarcodeScanActivity;
import com.norvolin.android.core.barcodescan.ScannerParameters;
import com.norvolin.android.core.services.receivers.QueueReceiver;
import com.norvolin.transportation.data.source.remote.TransportationPushService;

public abstract class AbstractTransportationActivity extends AbstractActivity implements TransportationView {
    protected TransportationApplicationHandler appHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate(), so anything the base class runs during that call still sees
        // null.
        appHandler = TransportationApplicationHandler.INSTANCE;
    }

    /**
     * Start bar code scanner to scan a single bar code
     *
     * @param requestCode request code of the scan result
     */
    @Override
    public void startBarcodeScanner(int requestCode) {
        BarcodeScanActivity.singleScan(this,
                new ScannerParameters.Builder()
                        .requestCode(requestCode)
                        .build());
    }

    /**
     * Start a continuous bar code scanner
     *
     * @param requestCode request code of the scan results
     */
    @Override
    public void startContinuousBarcodeScanner(int requestCode) {
        BarcodeScanActivity.continuousScan(this,
                new ScannerParameters.Builder()
                        .requestCode(requestCode)
                        .build());
    }

    @Override
    public void startPushService() {
        // new Handler() binds to the looper of the thread calling this method, so the callback
        // below runs on that thread.
        QueueReceiver mReceiver = new QueueReceiver(new Handler());
        mReceiver.setReceiver((resultCode, resultData) -> {
            // Result codes other than OK and ERROR show nothing.
            switch (resultCode) {
                case TransportationPushService.RESULT_OK: // processed/send successfully
                    showToast(getString(R.string.items_sent));
                    break;
                case TransportationPushService.RESULT_ERROR:
                    showToast(getString(R.string.items_saved));
                    break;
            }
        });

        /* Starting the service */
        Intent intent = new Intent(getApplicationContext(), TransportationPushService.class);
        intent.putExtra("receiver", mReceiver);
        startService(intent);
    }
}
