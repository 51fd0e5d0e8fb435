/*
 * Packing screen that reuses the pick-up screen and changes its texts, list adapter, menu, scan
 * handling and packing confirmation. Each user action is cast to ActionContract.DetailPresenter
 * and passed on, so the presenter from createPresenter must implement that contract. Whether a
 * container is ready for packing is asked in a yes/no dialog that cannot be cancelled, and the
 * answer goes to setPackingReady.
 */
package com.norvolin.transportation.action.pack

import android.app.Activity
import android.content.Intent
import android.view.Menu

import androidx.appcompat.app.AlertDialog

import com.norvolin.android.core.barcodescan.BarcodeScanActivity
import com.norvolin.android.core.barcodescan.ScannerParameters
import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter
import com.norvolin.transportation.R
import com.norvolin.transportation.action.ActionContract
import com.norvolin.transportation.action.pickup.PickUpActionActivity
import com.norvolin.transportation.action.view.ContainerAdapter
import com.norvolin.transportation.action.view.ContainerWithDestinationAdapter
import com.norvolin.transportation.data.entities.Container
import com.norvolin.transportation.settings.SharedPreferenceHelper

class PackingActionActivity : PickUpActionActivity(), ActionContract.PackingDetailView {
    /**
     * Evaluated on each access, so every read builds a new adapter. With the cargo manifest
     * setting on, containers are listed with their destinations; otherwise they are listed
     * plainly.
     */
    override val adapter: AbstractAdapter<*, *, *>
        get() = if (SharedPreferenceHelper(this).cargoManifestEnabled) {
            ContainerWithDestinationAdapter(super.presenter as ActionContract.DetailPresenter)
        } else {
            ContainerAdapter(presenter as ActionContract.DetailPresenter)
        }
    override val localizedActivitySubtitle: String
        get() = ""
    override val localizedActivityTitle: String
        get() = getString(R.string.main_pack)
    override val localizedDialogMessage: String
        get() = getString(R.string.pack_collected_items)

    override fun createPresenter(): PackingActionPresenter {
        return PackingActionPresenter(this, createRepository())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Request code 234 carries a list of scanned strings under BARCODE_SCAN_RESULT,
                // which is added to the presenter's items. Any other request code goes to the
                // pick-up activity's handling.
                234 -> {
                    val results = data.getStringArrayListExtra("BARCODE_SCAN_RESULT")
                    (presenter as ActionContract.DetailPresenter).addItems(results)
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.transportations_menu, menu)
        return true
    }

    override fun onFabClicked() {
        // Starts a scan for a single barcode, using request code 123 and the scan hint as its
        // header.
        val parameters = ScannerParameters.Builder()
                .requestCode(123)
                .header(getString(R.string.scan_hint))
                .build()
        BarcodeScanActivity.singleScan(this, parameters)
    }

    override fun sendData() {
        (presenter as ActionContract.DetailPresenter).sendData()
    }

    override fun showPackingReadyQueryDialog(container: Container) {
        // Back and outside taps cannot close this dialog, so one of the two buttons must be
        // pressed. Yes passes true to setPackingReady and no passes false. The dialog is kept in
        // the inherited alertDialog field.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.packing_confirmation_title))
        builder.setMessage(getString(R.string.confirm_packing_of_container, container.code))
        builder.setPositiveButton(getString(R.string.yes)) { _, _ -> (presenter as ActionContract.DetailPresenter).setPackingReady(true) }
        builder.setNegativeButton(getString(R.string.no)) { _, _ -> (presenter as ActionContract.DetailPresenter).setPackingReady(false) }

        alertDialog = builder.create()
        alertDialog.show()
    }

}
