package com.norvolin.android.core.barcodescan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.norvolin.transportation.R

/**
 * Camera scan screen. A single scan returns the first code read; a continuous scan collects codes
 * (starting with the ones already scanned, each code once) until Done. Both return the codes as a
 * string list under [BARCODE_SCAN_RESULT] with RESULT_OK, under the request code of the
 * parameters; Back returns nothing.
 */
class BarcodeScanActivity : AppCompatActivity(), BarcodeCallback {

    private lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var codesLabel: TextView
    private val scannedCodes = ArrayList<String>()
    private var continuous = false

    /**
     * The decode callback of the camera view: every code it reads arrives here.
     */
    override fun barcodeResult(result: BarcodeResult) {
        val code = result.text ?: return
        if (!continuous) {
            scannedCodes.add(code)
            returnScannedCodes()
        } else if (!scannedCodes.contains(code)) {
            // The camera reads a code again for as long as it stays in view.
            scannedCodes.add(code)
            codesLabel.text = scannedCodes.joinToString("\n")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scan)
        val parameters = intent.getSerializableExtra(SCANNER_PARAMETERS) as ScannerParameters
        continuous = intent.getBooleanExtra(CONTINUOUS_SCAN, false)

        barcodeView = findViewById(R.id.barcode_scanner_view)
        parameters.header?.let { barcodeView.setStatusText(it) }
        codesLabel = findViewById(R.id.barcode_scan_codes)
        val doneButton: Button = findViewById(R.id.barcode_scan_done)

        if (continuous) {
            scannedCodes.addAll(parameters.scannedCodes)
            codesLabel.text = scannedCodes.joinToString("\n")
            doneButton.setOnClickListener { returnScannedCodes() }
            barcodeView.decodeContinuous(this)
        } else {
            codesLabel.visibility = View.GONE
            doneButton.visibility = View.GONE
            barcodeView.decodeSingle(this)
        }
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    private fun returnScannedCodes() {
        val data = Intent()
        data.putStringArrayListExtra(BARCODE_SCAN_RESULT, scannedCodes)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        /** Intent extra key of the scanned codes (a string list). */
        const val BARCODE_SCAN_RESULT = "BARCODE_SCAN_RESULT"

        private const val SCANNER_PARAMETERS = "SCANNER_PARAMETERS"
        private const val CONTINUOUS_SCAN = "CONTINUOUS_SCAN"

        /**
         * Opens the scan screen for one code; the result comes to the activity's onActivityResult.
         */
        @JvmStatic
        fun singleScan(activity: Activity, parameters: ScannerParameters) {
            start(activity, parameters, false)
        }

        /**
         * Opens the scan screen for any number of codes; the result comes to the activity's
         * onActivityResult.
         */
        @JvmStatic
        fun continuousScan(activity: Activity, parameters: ScannerParameters) {
            start(activity, parameters, true)
        }

        private fun start(activity: Activity, parameters: ScannerParameters, continuous: Boolean) {
            val intent = Intent(activity, BarcodeScanActivity::class.java)
            intent.putExtra(SCANNER_PARAMETERS, parameters)
            intent.putExtra(CONTINUOUS_SCAN, continuous)
            activity.startActivityForResult(intent, parameters.requestCode)
        }
    }
}
