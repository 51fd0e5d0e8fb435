package com.norvolin.transportation.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.norvolin.android.core.barcodescan.BarcodeScanActivity
import com.norvolin.android.core.barcodescan.ScannerParameters
import com.norvolin.android.core.helpers.settings.SettingsHelper
import com.norvolin.android.core.views.recycler.EmptyRecyclerView
import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter
import com.norvolin.transportation.AbstractTransportationActivity
import com.norvolin.transportation.R
import com.norvolin.transportation.action.view.SimpleContainerAdapter
import com.norvolin.transportation.data.db.AppDatabase
import com.norvolin.transportation.data.entities.Container
import com.norvolin.transportation.data.source.ActionRepository
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder
import com.norvolin.transportation.settings.SharedPreferenceHelper

/**
 * Base of the action screens: the list of scanned containers with its empty view, the scan button,
 * the send menu with its confirmation, the undo snackbar and the toasts. Scans started by the scan
 * button come back under request code 123 and go to the presenter.
 */
abstract class AbstractActionActivity<P : ActionContract.Presenter> : AbstractTransportationActivity(), ActionContract.View {

    /**
     * The screen's presenter, made by [createPresenter] in [onCreate].
     */
    lateinit var presenter: P
        private set

    /**
     * Adapter of the list. Each read makes a new one, so it is read once, when the list is set up.
     */
    open val adapter: AbstractAdapter<*, *, *>
        get() = SimpleContainerAdapter(presenter)

    /**
     * The location the action happens at.
     */
    protected open val localizedActivityTitle: String
        get() = appHandler.currentLocation?.name ?: getString(R.string.app_name)

    protected abstract val localizedActivitySubtitle: String

    /**
     * Question of the send confirmation dialog.
     */
    protected abstract val localizedDialogMessage: String

    /**
     * Sends the listed containers through the presenter to the screen's endpoint.
     */
    abstract fun sendData()

    /**
     * Repository with the device settings, the request queue, the app's preferences and the
     * database's containers.
     */
    protected fun createRepository(): ActionContract.Repository {
        val database: AppDatabase.Companion = AppDatabase.Companion
        return ActionRepository(SettingsHelper(this),
                TransportationRequestBuilder.getInstance(this),
                SharedPreferenceHelper(this),
                database.getDatabase(this).containerDao())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action)

        supportActionBar?.title = localizedActivityTitle
        supportActionBar?.subtitle = localizedActivitySubtitle

        @Suppress("UNCHECKED_CAST")
        presenter = createPresenter() as P

        findViewById<View>(R.id.scanButton).setOnClickListener { onFabClicked() }
        initializeRecyclerView()
    }

    /**
     * Sets up the list: vertical, with its empty view and [adapter].
     */
    open fun initializeRecyclerView() {
        val recyclerView = findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.setEmptyView(findViewById(R.id.emptyView))
        recyclerView.adapter = adapter
        refresh()
    }

    /**
     * Starts the continuous scanner for containers (request code 123).
     */
    open fun onFabClicked() {
        startContinuousBarcodeScanner(123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringArrayListExtra(BarcodeScanActivity.BARCODE_SCAN_RESULT)?.let { presenter.onContainersRead(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.transportations_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send_items) {
            presenter.onSendItemsClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun refresh() {
        findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Yes sends the list and closes the screen; No changes nothing.
     */
    override fun showSendItemsConfirmationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.action_send))
        builder.setMessage(localizedDialogMessage)
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            sendData()
            finish()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.cancel() }

        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Undo puts the container back where it was removed from.
     */
    override fun showUndoRemoveSnackbar(container: Container, position: Int) {
        Snackbar.make(findViewById(R.id.scanButton), getString(R.string.container_removed, container.code), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_undo)) { presenter.undoRemove(position, container) }
                .show()
    }

    override fun showItemAlreadyOnListToast() {
        showToast(getString(R.string.item_already_on_list))
    }

    override fun showPackingUnfinishedToast(message: String) {
        showToast(getString(R.string.packing_unfinished, message))
    }

    override fun showNoItemsSelectedToast() {
        showToast(getString(R.string.no_items_selected))
    }

    /**
     * Starts the continuous scanner already holding the given codes.
     */
    override fun startContinuousBarcodeScanner(requestCode: Int, scannedCodes: List<String>) {
        BarcodeScanActivity.continuousScan(this, ScannerParameters.Builder()
                .requestCode(requestCode)
                .scannedCodes(scannedCodes)
                .build())
    }
}
