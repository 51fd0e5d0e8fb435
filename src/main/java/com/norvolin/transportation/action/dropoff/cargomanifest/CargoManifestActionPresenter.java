/*
 * Drop-off presenter that keeps the fetched cargo manifest and a handled flag on each manifest
 * item, in step with the selected containers list held by the base presenter. Scanned codes are
 * matched against the manifest by code. A match is marked handled and added. An unmatched
 * container goes to the view for confirmation, and the view calls confirmDropOffCallback if the
 * user accepts. Removing and undoing a removal flip the handled flag back and forth. Manifest
 * fetches go out at most once until the reload button clears the fetched flag.
 */
package com.norvolin.transportation.action.dropoff.cargomanifest;

import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.ActionPresenter;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.ManifestItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CargoManifestActionPresenter extends ActionPresenter implements ActionContract.CargoManifestRequestCallback, ActionContract.CargoManifestReloadListener {
    /**
     * The same list object is shared with the view's manifest section. It is only refilled in
     * place and never replaced.
     */
    private final List<ManifestItem> cargoManifest = new ArrayList();
    /**
     * Runs later, when the user accepts an off-manifest container, after onContainersRead has
     * already refreshed. So it refreshes again. No manifest item matches, so nothing is marked
     * handled.
     */
    private final ActionContract.ConfirmDropOffCallback confirmDropOffCallback = new ActionContract.ConfirmDropOffCallback() {
        @Override
        public void onDropOff(Container container) {
            Intrinsics.checkNotNullParameter(container, "container");
            getContainers().add(0, container);
            view.refresh();
        }
    };
    /**
     * Set on the first fetch and cleared only by onCargoManifestReloadButtonClicked.
     */
    private boolean cargoManifestFetched;
    private final ActionContract.Repository repository;
    private final ActionContract.CargoManifestDropOffView view;

    public CargoManifestActionPresenter(ActionContract.CargoManifestDropOffView view, ActionContract.Repository repository) {
        super(view, repository);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.view = view;
        this.repository = repository;
    }

    /**
     * Linear search by code that takes the first matching manifest item. A match is marked handled
     * and the container goes to index 0 without a refresh, because the caller refreshes once after
     * the whole batch.
     */
    private final void updateCargoManifest(Container container) {
        Object obj;
        Iterator it = this.cargoManifest.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((ManifestItem) obj).getCode(), container.getCode())) {
                break;
            }
        }
        ManifestItem manifestItem = (ManifestItem) obj;
        if (manifestItem != null) {
            manifestItem.setHandled(true);
            getContainers().add(0, container);
            return;
        }
        this.view.confirmDropOffOutOfManifest(container, this.confirmDropOffCallback);
    }

    public final List<ManifestItem> getCargoManifest() {
        return this.cargoManifest;
    }

    public void onCargoManifestReloadButtonClicked() {
        this.view.setManifestStateLoading();
        // Clearing the flag first is what lets fetchCargoManifest issue a new request.
        this.cargoManifestFetched = false;
        fetchCargoManifest();
    }

    public void onContainerFetchFailure() {
        this.view.setManifestStateLoadFailed();
    }

    public void onContainersFetched(List<ManifestItem> list) {
        Intrinsics.checkNotNullParameter(list, "containersToDropOff");
        // Clearing and adding keeps the shared list object, so the view section sees the new
        // items. Duplicate codes in the response are kept as-is.
        this.cargoManifest.clear();
        this.cargoManifest.addAll(list);
        this.view.setManifestStateLoaded();
    }

    /**
     * A null list is ignored with no refresh. For the codes A and B, where A is already selected,
     * A gives a toast and B is looked up in the manifest. Then the list refreshes once.
     */
    public void onContainersRead(List<String> list) {
        if (list != null) {
            for (String code : list) {
                Container container = new Container(code);
                if (containsContainer(container)) {
                    this.view.showItemAlreadyOnListToast();
                } else {
                    updateCargoManifest(container);
                }
            }
            this.view.refresh();
        }
    }

    /**
     * The adapter position is converted first. The same section index goes to the snackbar, so
     * undo can reinsert the container at the spot it left.
     */
    public void onDeleteButtonClicked(int position) {
        int convertToSectionPosition = this.view.convertToSectionPosition(position);
        Container removeContainer = removeContainer(convertToSectionPosition);
        this.view.refresh();
        this.view.showUndoRemoveSnackbar(removeContainer, convertToSectionPosition);
    }

    public Container removeContainer(int position) {
        Object obj;
        // The base presenter removes the container from the selected list. Then the matching
        // manifest item, if any, is unmarked. An off-manifest container has no match and changes
        // nothing.
        Container removeContainer = super.removeContainer(position);
        Iterator it = this.cargoManifest.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((ManifestItem) obj).getCode(), removeContainer.getCode())) {
                break;
            }
        }
        ManifestItem manifestItem = (ManifestItem) obj;
        if (manifestItem != null) {
            manifestItem.setHandled(false);
        }
        return removeContainer;
    }

    public void undoRemove(int position, Container container) {
        Object obj;
        Intrinsics.checkNotNullParameter(container, "container");
        // Reinserts at the index it was removed from. An off-manifest container comes back without
        // another confirmation.
        getContainers().add(position, container);
        Iterator it = this.cargoManifest.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((ManifestItem) obj).getCode(), container.getCode())) {
                break;
            }
        }
        ManifestItem manifestItem = (ManifestItem) obj;
        if (manifestItem != null) {
            manifestItem.setHandled(true);
        }
        this.view.refresh();
    }

    // Requests the manifest only once until a reload resets the flag.
    public final synchronized void fetchCargoManifest() {
        // synchronized makes the check-and-set one step, so two overlapping callers cannot both
        // start a request.
        if (!this.cargoManifestFetched) {
            this.cargoManifestFetched = true;
            this.repository.getCargoManifest(this);
        }
    }
}
