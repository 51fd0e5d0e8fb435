/*
 * Keeps the pick-up list of containers and handles the work done on one row at a time. Scanned
 * container codes become new containers at the top of the list, and each is fetched asynchronously
 * from the repository with a loading flag that the fetch callbacks clear. A row button stores its
 * index in selectionPosition, and later scanner, sensor and destination results are applied to the
 * container at that index. Unfinished containers loaded from the repository are kept in a separate
 * list, and codes matching them are rejected with a toast.
 */
package com.norvolin.transportation.action.pickup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.ActionPresenter;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Item;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.Sensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PickUpActionPresenter extends ActionPresenter implements ActionContract.DetailPresenter, ActionContract.ContainerRequestCallback {

    private final ActionContract.DetailView view;
    private final ActionContract.Repository repository;

    /**
     * This is the index of the row whose button was last pressed, and it is -1 until then.
     * getSelectedContainer needs an earlier row-button call, since List.get rejects a negative
     * index with an exception.
     */
    private int selectionPosition;
    /**
     * Within this class it serves to reject codes of unfinished containers, and matching relies on
     * Container equality through contains.
     */
    private List<Container> unfinishedContainers;

    public PickUpActionPresenter(ActionContract.DetailView view, ActionContract.Repository repository) {
        super(view, repository);

        this.view = view;
        this.repository = repository;

        selectionPosition = -1;
        unfinishedContainers = new ArrayList<>();
    }

    private void createAndAddContainers(List<String> codes) {
        // Codes are handled in order and each accepted one is inserted at index 0, so reading A
        // then B leaves B above A. Duplicates of listed or unfinished containers get a toast and
        // are skipped, and one refresh covers the whole batch.
        for (String code : codes) {
            Container container = new Container(code);

            if (containsContainer(container)) {
                view.showItemAlreadyOnListToast();
            } else if (isUnfinishedContainer(container)) {
                view.showPackingUnfinishedToast(code);
            } else {
                // The container stays flagged as loading until onContainerFetched or
                // onContainerFetchFailed clears it.
                refreshContainer(container);
                getContainers().add(0, container);
            }
        }

        view.refresh();
    }

    private void fillSelectedContainer(List<String> codes) {
        Container container = getSelectedContainer();
        // Clearing first makes the scan result replace the contents. onAddDetailButtonClicked
        // pre-fills the scanner with the current codes, so codes kept in the scan survive.
        container.clearItems();

        for (String code : codes) {
            // The manufacturing setting decides whether each code becomes content or a nested
            // container, and it is read again for every code.
            if(!repository.isManufacturingEnabled()) {
                container.addContents(new Container(code));
            } else {
                container.addContainers(new Container(code));
            }
        }
    }

    private boolean isUnfinishedContainer(Container container) {
        return unfinishedContainers.contains(container);
    }

    private void refreshContainer(Container container) {
        container.setLoading(true);
        repository.getContainer(container, this);
    }

    private boolean sensorNotInUse(Sensor sensor) {
        // All listed containers are checked, the selected one included, so pairing the sensor it
        // already has is reported as in use.
        return getContainers()
                .stream()
                .noneMatch(container -> container.hasSensor() && Objects.equals(container.getSensor(), sensor));
    }

    private boolean sensorPairedWithCurrentContainer() {
        return getSelectedContainer().hasSensor();
    }

    @Override
    public void addItems(List<String> codes) {
        if (codes != null && !codes.isEmpty()) {
            fillSelectedContainer(codes);
            view.refresh();
        }
    }

    protected void applyChanges(Container container, Container containerResult) {
        container.apply(containerResult);
    }

    @Override
    public void clearDestination() {
        getSelectedContainer().removeDestination();
        view.refresh();
    }

    protected final Container getSelectedContainer() {
        return getContainers().get(selectionPosition);
    }

    /**
     * This returns the internal list itself, so callers see and can change the presenter's state.
     */
    public final List<Container> getUnfinishedContainers() {
        return unfinishedContainers;
    }

    @Override
    public void loadUnfinishedContainers(LifecycleOwner owner) {
        repository.getUnfinishedContainers().observe(owner, containers -> {
            if (!containers.isEmpty()) {
                // Removing equal entries before inserting at the top keeps repeated deliveries
                // from duplicating containers. An empty delivery leaves the list as it was.
                unfinishedContainers.removeAll(containers);
                unfinishedContainers.addAll(0, containers);
            }
        });

        repository.loadUnfinishedContainers();
    }

    @Override
    public void onAddDetailButtonClicked(int position) {
        this.selectionPosition = position;

        // Pre-fill the scanner with the codes already in the container
        if (getSelectedContainer().hasItems()) {
            // 234 is the request code that the activity's onActivityResult maps to addItems.
            view.startContinuousBarcodeScanner(234,
                    getSelectedContainer().getItems().stream()
                            .map(Item::getCode)
                            .collect(Collectors.toCollection(ArrayList::new)));
        } else {
            view.startContinuousBarcodeScanner(234);
        }
    }

    @Override
    public void onAddSensorButtonClicked(int position) {
        this.selectionPosition = position;

        if (sensorPairedWithCurrentContainer()) {
            view.showSensorOptionsDialog();
        } else {
            view.startSensorSelection();
        }
    }

    @Override
    public void onContainerFetchFailed(@NonNull Container container) {
        container.setLoading(false);
        view.refresh();
    }

    @Override
    public void onContainerFetched(Container original, @Nullable Container containerResult) {
        // Loading is cleared even when the result is null or empty. Only a non-empty result is
        // passed to applyChanges, which subclasses override.
        original.setLoading(false);

        if (containerResult != null && containerResult.isNotEmpty()) {
            applyChanges(original, containerResult);
        }

        view.refresh();
    }

    @Override
    public void onContainersRead(@Nullable List<String> codes) {
        if (codes != null) {
            createAndAddContainers(codes);
        }
    }

    @Override
    public void onPauseToggled(int position) {
        // Delegates to the interface's default implementation.
        ActionContract.DetailPresenter.DefaultImpls.onPauseToggled(this, position);
    }

    @Override
    public void onSetDestinationButtonClicked(int position) {
        this.selectionPosition = position;

        if (getSelectedContainer().hasDestination()) {
            view.showDestinationOptionsDialog();
        } else {
            view.startDestinationSelection();
        }
    }

    @Override
    public void pairSensor(String address) {
        if (address != null) {
            // A null address and an address the repository cannot turn into a sensor both end in
            // the same no-such-sensor toast.
            Sensor sensor = repository.parseAndValidateAddress(address);

            if (sensor != null) {
                if (sensorNotInUse(sensor)) {
                    getSelectedContainer().setSensor(sensor);
                    view.refresh();
                } else {
                    view.showSensorInUseToast();
                }
            } else {
                view.showNoSuchSensorToast();
            }
        } else {
            view.showNoSuchSensorToast();
        }
    }

    @Override
    public void setDestination(String code) {
        if (code != null) {
            Location location = repository.getDestinationByCode(code);

            if (location != null) {
                getSelectedContainer().setDestination(location);
                view.refresh();
            } else {
                view.showNoSuchDestinationToast();
            }

        } else {
            view.showNoSuchDestinationToast();
        }
    }

    @Override
    public void setPackingReady(boolean packingReady) {
        ActionContract.DetailPresenter.DefaultImpls.setPackingReady(this, packingReady);
    }

    @Override
    public void startDestinationSelection() {
        view.startDestinationSelection();
    }

    @Override
    public void startSensorSelection() {
        view.startSensorSelection();
    }

    @Override
    public void unpairSensor() {
        getSelectedContainer().removeSensor();
        view.refresh();
    }

}
