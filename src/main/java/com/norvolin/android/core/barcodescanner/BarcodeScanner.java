package com.norvolin.android.core.barcodescanner;

import android.view.KeyEvent;

import androidx.lifecycle.LifecycleObserver;

/**
 * A device's hardware barcode scanner. The screen that shows it adds it as an observer of its
 * lifecycle, hands it the key events first and registers the listener for the codes it reads.
 */
public interface BarcodeScanner extends LifecycleObserver {

    /**
     * @return true when the device scans through its own scanner SDK (EMDK), so no camera scan is
     * needed
     */
    boolean hasEmdkSupport();

    /**
     * @return true when the scanner consumed the key
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * @return true when the scanner consumed the key
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Sets the listener that receives the codes read; it replaces the one registered before.
     */
    void registerListener(BarcodeScannerListener listener);
}
