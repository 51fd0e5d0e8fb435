package com.norvolin.android.core.barcodescanner;

import android.content.Context;

/**
 * Gives the screens the barcode scanner of the device they run on.
 */
public final class BarcodeScannerFactory {

    private BarcodeScannerFactory() {
    }

    /**
     * No hardware scanner SDK is part of this build, so every device gets the scanner without
     * EMDK support (see stubs/).
     */
    public static BarcodeScanner getBarcodeScanner(Context context) {
        return new DeviceBarcodeScanner();
    }
}
