/*
 * Runs the manufacturing input screen, where a batch name and a product are entered by typing,
 * picking an autocomplete suggestion, or scanning a barcode. The activity only collects input and
 * draws results, and it forwards every event to a presenter built in createPresenter. The
 * presenter answers through the View methods to fill fields, show errors or move on to the batch
 * list. Hardware key events go to the barcode scanner first. The presenter is registered as the
 * scanner's listener on each resume.
 */
package com.norvolin.transportation.manufacturing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.norvolin.android.core.barcodescanner.BarcodeScanner
import com.norvolin.android.core.barcodescanner.BarcodeScannerFactory
import com.norvolin.transportation.AbstractTransportationActivity
import com.norvolin.transportation.R
import com.norvolin.transportation.batchlist.BatchListActivity
import com.norvolin.transportation.data.entities.Product
import com.norvolin.transportation.utils.ExtensionsKt.afterTextChanged

class ManufacturingActivity : AbstractTransportationActivity(), ManufacturingContract.View {

    private lateinit var presenter: ManufacturingContract.Presenter
    private lateinit var barcodeScanner: BarcodeScanner
    /**
     * The lazy lookups resolve on first access, so they must not be read before setContentView in
     * onCreate.
     */
    private val productEditText by lazy { findViewById<android.widget.AutoCompleteTextView>(R.id.productEditText) }
    private val batchEditText by lazy { findViewById<android.widget.EditText>(R.id.batchEditText) }
    private val batchNumberScanButton by lazy { findViewById<android.view.View>(R.id.batchNumberScanButton) }
    private val infoScanButton by lazy { findViewById<android.view.View>(R.id.infoScanButton) }
    private val continueManufacturingButton by lazy { findViewById<android.view.View>(R.id.continueManufacturingButton) }

    private fun initProductEditor() {
        // A threshold of 1 shows suggestions as soon as one character is typed.
        productEditText.threshold = 1
        productEditText.setAdapter(ProductArrayAdapter(this, appHandler.products))
        productEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.onContinueButtonClicked()
            }
            // Returning false leaves the DONE action unconsumed, so the keyboard still applies its
            // default handling.
            false
        }
        productEditText.setOnItemClickListener { parent, _, position, _ ->
            val product = parent.getItemAtPosition(position) as Product
            presenter.setCurrentProduct(product)
        }

        // Every edit is forwarded, including text set programmatically through
        // setProductEditTextText.
        afterTextChanged(productEditText) {
            presenter.productTextChanged(it)
        }
    }

    override fun createPresenter(): ManufacturingContract.Presenter = ManufacturingPresenter(this)

    override fun getBatchName(): String {
        return batchEditText.text.toString()
    }

    override fun getProductText(): String {
        return productEditText.text.toString()
    }

    override fun inputToBatchEditText(): Boolean {
        return batchEditText.isFocused
    }

    override fun inputToProductEditText(): Boolean {
        return productEditText.isFocused
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so cancelled or failed scans are ignored silently.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {

                    // batch number scan
                    ManufacturingContract.BATCH_NUMBER_REQUEST -> {
                        val results = data?.getStringArrayListExtra("BARCODE_SCAN_RESULT")
                        // Only the first scan result is used; when data or the extra is missing,
                        // null is passed to the presenter.
                        presenter.onBatchNameResult(results?.get(0))
                    }
                    // product scan
                    ManufacturingContract.INFO_REQUEST -> {
                        val results = data?.getStringArrayListExtra("BARCODE_SCAN_RESULT")
                        presenter.onProductCodeResult(results?.get(0))
                    }
                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_manufacturing)

        // The presenter is assigned before the listeners below are attached and before onResume
        // registers it with the scanner, since both dereference the lateinit field.
        presenter = createPresenter()

        barcodeScanner = BarcodeScannerFactory.getBarcodeScanner(this)

        // As a lifecycle observer, the scanner receives this activity's lifecycle callbacks
        // itself.
        lifecycle.addObserver(barcodeScanner)

        initProductEditor()

        batchNumberScanButton.setOnClickListener {
            startBarcodeScanner(ManufacturingContract.BATCH_NUMBER_REQUEST)
        }

        infoScanButton.setOnClickListener {
            startBarcodeScanner(ManufacturingContract.INFO_REQUEST)
        }

        continueManufacturingButton.setOnClickListener {
            presenter.onContinueButtonClicked()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.manufacturing_menu, menu)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner sees each key first; when it returns true, the default activity handling is
        // skipped.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return barcodeScanner.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_continue_manufacturing -> {
                presenter.onContinueButtonClicked()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        barcodeScanner.registerListener(presenter)
    }

    override fun setBatchNameEditTextText(batchName: String) {
        batchEditText.setText(batchName)
        // Moving focus here makes inputToProductEditText report true, so the next input after a
        // batch is set targets the product field.
        productEditText.requestFocus()
    }

    override fun setProductEditTextText(productName: String) {
        // The error is cleared first, so a product accepted from a scan no longer shows a stale
        // error.
        productEditText.error = null
        productEditText.setText(productName)
    }

    override fun showEmptyBatchToast() {
        Toast.makeText(this, R.string.manufacturing_input_batch, Toast.LENGTH_SHORT).show()
    }


    override fun showProductError(info: Int) {
        productEditText.error = getString(info)
    }

    override fun startBatchListActivity() {
        // This assigns the activity's own intent property, so the intent that launched this screen
        // is replaced.
        intent = Intent(this, BatchListActivity::class.java)
        startActivity(intent)
        // avoid returning to ManufacturingActivity.
        finish()
    }
}
