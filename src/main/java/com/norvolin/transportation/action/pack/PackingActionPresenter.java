/*
 * Adapts the pick-up flow for packing. Unfinished containers from the repository go straight into
 * the main list, and each container's packing-ready flag decides what is sent. After items are
 * scanned into the selected container, the view asks whether it is ready. Reading a container code
 * that ends up at the top of the list opens its item scanner at once. On send, every container is
 * saved as unfinished and only the ready ones are uploaded.
 */
package com.norvolin.transportation.action.pack;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.pickup.PickUpActionPresenter;
import com.norvolin.transportation.data.entities.Container;

import java.util.List;
import java.util.stream.Collectors;

public final class PackingActionPresenter extends PickUpActionPresenter {

    private final ActionContract.PackingDetailView view;
    private final ActionContract.Repository repository;

    public PackingActionPresenter(ActionContract.PackingDetailView view, ActionContract.Repository repository) {
        super(view, repository);

        this.view = view;
        this.repository = repository;
    }

    /**
     * Example: reading codes A then B inserts each at index 0, so B ends at index 0 and, because B
     * is in codes, its item scanner opens.
     */
    private void handleTopLevelContainerRead(List<String> codes) {
        if (codes != null && !codes.isEmpty() && codes.contains(getContainers().get(0).getCode())) {
            // Opens the item scanner for index 0, where createAndAddContainers inserts newly read
            // containers, when the container there was read now.
            onAddDetailButtonClicked(0);
        }
    }

    @Override
    public void addItems(List<String> codes) {
        super.addItems(codes);
        // The dialog is shown even when codes was null or empty, since the base method then leaves
        // the container untouched.
        view.showPackingReadyQueryDialog(getSelectedContainer());
    }

    @Override
    protected void applyChanges(Container container, Container containerResult) {
        // Only the sensor is taken from the fetched result, whereas the base class applies the
        // whole result.
        container.setSensor(containerResult.getSensor());
    }

    @Override
    public void loadUnfinishedContainers(LifecycleOwner owner) {
        repository.getUnfinishedContainers().observe(owner, containers -> {
            if (!containers.isEmpty()) {
                // Removing equal entries first lets a repeated delivery replace containers instead
                // of duplicating them, and the reloaded ones go to the top.
                getContainers().removeAll(containers);
                getContainers().addAll(0, containers);

                view.refresh();
            }
        });

        repository.loadUnfinishedContainers();
    }

    @Override
    public void onContainersRead(@Nullable List<String> codes) {
        super.onContainersRead(codes);
        handleTopLevelContainerRead(codes);
    }

    @Override
    public void onDeleteButtonClicked(int position) {
        // The container is looked up before the super call, so the repository gets the one that
        // was at this position when the button was clicked.
        repository.deleteContainer(getContainers().get(position));
        super.onDeleteButtonClicked(position);
    }

    @Override
    public void onPauseToggled(int position) {
        Container container = getContainers().get(position);
        container.setPackingReady(!container.getPackingReady());
    }

    @Override
    public void sendData(String url) {
        repository.updateUnfinishedContainers(getContainers());
        // Only containers marked as packing ready are sent
        repository.sendPackingData(getContainers().stream().filter(Container::getPackingReady).collect(Collectors.toList()));

        // The push service is started only when at least one container is marked ready.
        if (!getContainers().stream().filter(Container::getPackingReady).collect(Collectors.toList()).isEmpty()) {
            view.startPushService();
        }
    }

    @Override
    public void setPackingReady(boolean packingReady) {
        // This needs a row button to have set the selection first, because the selected container
        // is read by index.
        getSelectedContainer().setPackingReady(packingReady);
        view.refresh();
    }
}
