/*
 * Groups the interfaces that link container screens with their presenters and data source. Views
 * form a chain from the base View through DetailView to PackingDetailView, with
 * CargoManifestDropOffView as a separate branch, and DetailPresenter extends Presenter in the same
 * way. The Repository returns unfinished containers as LiveData and reports cargo manifest and
 * single-container fetches through the callback interfaces at the end. ConfirmDropOffCallback is
 * passed to confirmDropOffOutOfManifest so the view can hand a confirmed container back.
 */
package com.norvolin.transportation.action

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.norvolin.android.core.BaseContract
import com.norvolin.android.core.DeletableListPresenter
import com.norvolin.android.core.barcodescanner.BarcodeScannerListener
import com.norvolin.transportation.TransportationView
import com.norvolin.transportation.data.entities.Container
import com.norvolin.transportation.data.entities.Location
import com.norvolin.transportation.data.entities.ManifestItem
import com.norvolin.transportation.data.entities.Sensor

class ActionContract {

    interface CargoManifestReloadListener {

        fun onCargoManifestReloadButtonClicked()
    }

    interface View : BaseContract.View<Presenter>, TransportationView {

        fun showSendItemsConfirmationDialog()

        fun showUndoRemoveSnackbar(container: Container, position: Int)

        fun showItemAlreadyOnListToast()

        fun showPackingUnfinishedToast(message: String)

        fun showNoItemsSelectedToast()

        fun startContinuousBarcodeScanner(maxCount: Int, deliveryAddresses: List<String>)

        fun refresh()
    }

    interface DetailView : View {

        fun showNoSuchDestinationToast()

        fun showNoSuchSensorToast()

        fun showSensorInUseToast()

        fun showDestinationOptionsDialog()

        fun showSensorOptionsDialog()

        fun startDestinationSelection()

        fun startSensorSelection()
    }

    interface PackingDetailView : DetailView {

        fun showPackingReadyQueryDialog(container: Container)
    }

    interface CargoManifestDropOffView : View {

        fun setManifestStateLoading()

        fun setManifestStateLoadFailed()

        fun setManifestStateLoaded()

        fun confirmDropOffOutOfManifest(container: Container, callback: ConfirmDropOffCallback)

        fun convertToSectionPosition(position: Int): Int
    }

    interface Presenter : DeletableListPresenter<Container>, BarcodeScannerListener {

        /**
         * The removed Container is returned so a caller can keep it and later pass it, together
         * with the same position, to undoRemove.
         */
        fun removeContainer(position: Int): Container
        fun undoRemove(position: Int, container: Container)
        /**
         * The default empty string lets callers invoke sendData without an argument.
         */
        fun sendData(data: String = "")
        fun onSendItemsClicked()
        fun containsContainer(item: Container): Boolean
        fun hasContainers(): Boolean
        fun onContainersRead(deliveryAddresses: List<String>)

        /**
         * The empty default body means presenters that do not load stored containers need not
         * override this.
         */
        fun loadUnfinishedContainers(owner: LifecycleOwner) { }
    }

    interface DetailPresenter : Presenter {

        fun onAddDetailButtonClicked(position: Int)
        fun onAddSensorButtonClicked(position: Int)
        fun onSetDestinationButtonClicked(position: Int)
        fun startSensorSelection()
        fun startDestinationSelection()

        fun addItems(codes: List<String>)
        fun pairSensor(sensorId: String)
        fun setDestination(code: String)

        fun unpairSensor()
        fun clearDestination()

        /**
         * These two have empty default bodies, so a DetailPresenter implementation may leave them
         * out.
         */
        fun onPauseToggled(position: Int) { }
        fun setPackingReady(ready: Boolean) { }

        /**
         * Only delegates to the Presenter default, so an implementation that does not override it
         * still gets an empty body.
         */
        override fun loadUnfinishedContainers(owner: LifecycleOwner) {
            super.loadUnfinishedContainers(owner)
        }
    }

    interface Repository {

        fun deleteFinishedContainers(items: List<Container>)

        fun getCargoManifest(callback: CargoManifestRequestCallback)

        fun getContainer(container: Container, callback: ContainerRequestCallback)

        /**
         * Returned as LiveData, which is observed against a LifecycleOwner such as the one
         * Presenter.loadUnfinishedContainers receives.
         */
        fun getUnfinishedContainers(): LiveData<List<Container>>

        fun loadUnfinishedContainers()

        fun updateUnfinishedContainers(items: List<Container>)

        fun deleteContainer(item: Container)

        fun sendPackingData(items: List<Container>)

        fun sendTransportationData(items: List<Container>, toDestination: String)

        fun vehicleSelected(): Boolean
        fun isManufacturingEnabled(): Boolean
        /**
         * The nullable return lets callers tell apart an address that does not yield a Sensor.
         */
        fun parseAndValidateAddress(address: String): Sensor?
        fun getDestinationByCode(address: String): Location?
    }


    interface CargoManifestRequestCallback {

        fun onContainersFetched(containers: List<ManifestItem>)

        fun onContainerFetchFailure()

    }

    /**
     * Gets back both the requested and the fetched Container, so the caller can match a result to
     * the entry it asked about.
     */
    interface ContainerRequestCallback {

        fun onContainerFetched(requested: Container, fetched: Container)
        fun onContainerFetchFailed(failed: Container)
    }

    interface ConfirmDropOffCallback {

        fun onDropOff(container: Container)
    }
}
