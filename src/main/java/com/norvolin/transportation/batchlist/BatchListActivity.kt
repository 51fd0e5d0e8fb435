package com.norvolin.transportation.batchlist

import com.norvolin.android.core.helpers.settings.SettingsHelper
import com.norvolin.transportation.R
import com.norvolin.transportation.action.AbstractActionActivity
import com.norvolin.transportation.action.ActionContract
import com.norvolin.transportation.action.ActionPresenter
import com.norvolin.transportation.data.entities.BatchData
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder

/**
 * Containers scanned for the current batch, listed with a delete button each (the action screens'
 * list of plain container rows). Sending queues them as one batch of the product to the
 * manufacturing endpoint and starts the push service.
 */
class BatchListActivity : AbstractActionActivity<ActionContract.Presenter>() {

    override val localizedActivityTitle: String
        get() = appHandler.currentBatch.name ?: getString(R.string.app_name)

    override val localizedActivitySubtitle: String
        get() = appHandler.currentBatch.product?.name ?: ""

    override val localizedDialogMessage: String
        get() = getString(R.string.batch_list_send_batch)

    override fun createPresenter(): ActionContract.Presenter = ActionPresenter(this, createRepository())

    /**
     * The batch carries the product's id and the batch name besides the containers, the user, the
     * device and the time.
     */
    override fun sendData() {
        val batch = appHandler.currentBatch
        val batchData = BatchData(appHandler.getDataItem(presenter.items, SettingsHelper(this).deviceId))
        batchData.product = batch.product?.id
        batchData.batch = batch.name
        TransportationRequestBuilder.getInstance(this).saveData(batchData, "rest/v2/mobile/transportation/manufacturing")
        startPushService()
    }
}
