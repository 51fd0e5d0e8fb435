package com.norvolin.android.core.barcodescanner;

/**
 * Receives the codes a device's hardware barcode scanner reads.
 */
public interface BarcodeScannerListener {

    void onBarcodeScanResult(String barcode);
}
