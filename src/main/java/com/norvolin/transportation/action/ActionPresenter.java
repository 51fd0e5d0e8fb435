package com.norvolin.transportation.action;

import androidx.lifecycle.LifecycleOwner;

import com.norvolin.transportation.data.entities.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List logic shared by the action screens: scanned containers are put first, a container already
 * on the list is refused, a deleted one can be put back, and sending queues the whole list to the
 * screen's endpoint.
 */
public class ActionPresenter implements ActionContract.Presenter {

    private final ActionContract.View view;
    private final ActionContract.Repository repository;
    private final List<Container> containers = new ArrayList<>();

    public ActionPresenter(ActionContract.View view, ActionContract.Repository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Live list, not a copy. The screen's adapter shows it.
     */
    public final List<Container> getContainers() {
        return containers;
    }

    @Override
    public List<Container> getItems() {
        return containers;
    }

    @Override
    public boolean containsContainer(Container item) {
        return containers.contains(item);
    }

    @Override
    public boolean hasContainers() {
        return !containers.isEmpty();
    }

    @Override
    public void loadUnfinishedContainers(LifecycleOwner owner) {
        ActionContract.Presenter.DefaultImpls.loadUnfinishedContainers(this, owner);
    }

    /**
     * A code from the device scanner is read like a one-code scan.
     */
    @Override
    public void onBarcodeScanResult(String barcode) {
        if (barcode != null) {
            onContainersRead(Collections.singletonList(barcode));
        }
    }

    /**
     * Each new code is put first on the list; a code already on it only shows a toast. A null list
     * does nothing.
     */
    @Override
    public void onContainersRead(List<String> codes) {
        if (codes != null) {
            for (String code : codes) {
                Container container = new Container(code);
                if (containsContainer(container)) {
                    view.showItemAlreadyOnListToast();
                } else {
                    containers.add(0, container);
                }
            }
            view.refresh();
        }
    }

    /**
     * The removed container and its position go to the undo snackbar.
     */
    @Override
    public void onDeleteButtonClicked(int position) {
        Container container = removeContainer(position);
        view.refresh();
        view.showUndoRemoveSnackbar(container, position);
    }

    /**
     * Sending needs at least one container; it is confirmed first.
     */
    @Override
    public void onSendItemsClicked() {
        if (hasContainers()) {
            view.showSendItemsConfirmationDialog();
        } else {
            view.showNoItemsSelectedToast();
        }
    }

    @Override
    public Container removeContainer(int position) {
        return containers.remove(position);
    }

    /**
     * Queues all containers to the given endpoint path and starts the push service to deliver them.
     */
    @Override
    public void sendData(String url) {
        repository.sendTransportationData(containers, url);
        view.startPushService();
    }

    /**
     * Puts the container back at the position it was removed from.
     */
    @Override
    public void undoRemove(int position, Container container) {
        containers.add(position, container);
        view.refresh();
    }
}
