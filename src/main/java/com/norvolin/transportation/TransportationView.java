package com.norvolin.transportation;

/**
 * Implemented by AbstractTransportationActivity; scan results come back under the given request
 * code.
 */
public interface TransportationView {

    /**
     * Start bar code scanner to scan a single bar code
     *
     * @param requestCode request code of the scan result
     */
    void startBarcodeScanner(int requestCode);

    /**
     * Start a continuous bar code scanner
     *
     * @param requestCode request code of the scan results
     */
    void startContinuousBarcodeScanner(int requestCode);

    /**
     * Start the push service
     */
    void startPushService();

}
