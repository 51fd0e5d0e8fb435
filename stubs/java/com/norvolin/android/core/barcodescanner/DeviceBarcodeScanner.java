package com.norvolin.android.core.barcodescanner;

import android.view.KeyEvent;

/**
 * Stand-in for a device's hardware barcode scanner: no scanner SDK (EMDK) is served, so this is a
 * device without one. It consumes no keys (the screens then handle the scan key themselves and
 * open the camera scan) and keeps the registered listener, which no hardware ever calls.
 */
final class DeviceBarcodeScanner implements BarcodeScanner {

    private BarcodeScannerListener listener;

    @Override
    public boolean hasEmdkSupport() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void registerListener(BarcodeScannerListener listener) {
        this.listener = listener;
    }
}
