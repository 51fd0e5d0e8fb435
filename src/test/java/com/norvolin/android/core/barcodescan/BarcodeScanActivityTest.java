/*
 * Tests the barcode scan screen under Robolectric: a plain caller activity starts it through its
 * static singleScan or continuousScan entry, and decoded codes are fed straight into its
 * barcodeResult callback. The open helper captures what the caller started and builds the scan
 * screen from that same intent, so the scanner parameters reach it the way they do in the app.
 * Single scan ends on the first code, and continuous scan gathers distinct codes until the done
 * button returns them.
 */
package com.norvolin.android.core.barcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.transportation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The camera delivers no frames under Robolectric, so decoded codes are handed to the screen's
 * decode callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

    /**
     * Builds a CODE_128 result that carries only the text; raw bytes, result points and the source
     * image are all left null.
     */
    private static BarcodeResult decoded(String code) {
        return new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null);
    }

    /** Starts the scan screen the way a caller does and returns it with the request it got. */
    private static BarcodeScanActivity open(boolean continuous, ScannerParameters parameters,
                                            ShadowActivity.IntentForResult[] request) {
        // The caller must be a started activity, because startActivityForResult is recorded on its
        // shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (continuous) {
            BarcodeScanActivity.continuousScan(caller, parameters);
        } else {
            BarcodeScanActivity.singleScan(caller, parameters);
        }
        // The one-element array hands the started request back to the test, since the method
        // already returns the screen; the request holds both the intent carrying the parameters
        // and the request code.
        request[0] = shadowOf(caller).getNextStartedActivityForResult();
        // Building from the recorded intent gives the scan screen the extras that singleScan or
        // continuousScan put into it.
        return Robolectric.buildActivity(BarcodeScanActivity.class, request[0].intent).setup().get();
    }

    @Test
    public void singleScanReturnsTheFirstCodeUnderItsRequestCode() {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BarcodeScanActivity activity = open(false, new ScannerParameters.Builder()
                .requestCode(345).header("Scan the sensor").build(), request);

        // The request code set on the builder is the one the caller's startActivityForResult used,
        // so the result comes back under it.
        assertEquals(345, request[0].requestCode);
        DecoratedBarcodeView barcodeView = activity.findViewById(R.id.barcode_scanner_view);
        assertEquals("Scan the sensor", barcodeView.getStatusView().getText().toString());
        // In single mode the done button is hidden, because the first code already ends the scan.
        assertEquals(View.GONE, activity.findViewById(R.id.barcode_scan_done).getVisibility());

        activity.barcodeResult(decoded("1A"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("1A"), result.getStringArrayListExtra(BarcodeScanActivity.BARCODE_SCAN_RESULT));
    }

    @Test
    public void continuousScanAddsEachNewCodeOnceToThoseAlreadyScanned() {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BarcodeScanActivity activity = open(true, new ScannerParameters.Builder()
                .requestCode(234).scannedCodes(Arrays.asList("I-1")).build(), request);

        // Scans the new I-2, then I-2 again, then the preset I-1; only the first of these three
        // may add a code.
        activity.barcodeResult(decoded("I-2"));
        activity.barcodeResult(decoded("I-2"));
        activity.barcodeResult(decoded("I-1"));

        // A continuous scan keeps running after each code and ends only through the done button.
        assertTrue(!activity.isFinishing());
        // The preset code comes first, then the new codes in scan order, one per line, with each
        // code shown once.
        assertEquals("I-1\nI-2", ((TextView) activity.findViewById(R.id.barcode_scan_codes)).getText().toString());
        activity.findViewById(R.id.barcode_scan_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result list has the same order as the screen: the preset codes, then the new ones.
        assertEquals(Arrays.asList("I-1", "I-2"), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(BarcodeScanActivity.BARCODE_SCAN_RESULT));
    }
}
