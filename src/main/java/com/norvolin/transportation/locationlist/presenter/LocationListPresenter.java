/*
 * Keeps a sorted copy of the application's locations and a filtered list that drives the list
 * screen. Row binding and taps work by position in the filtered list, and barcode scans and codes
 * are matched among the same filtered entries. By default a selection stores the location as
 * current on the application handler and tells the view to continue. A null selection shows a
 * not-found toast instead.
 */
package com.norvolin.transportation.locationlist.presenter;

import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.locationlist.LocationListContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LocationListPresenter implements LocationListContract.Presenter {

    protected TransportationApplicationHandler appHandler;
    protected LocationListContract.View view;
    private List<Location> filteredLocations;
    private final List<Location> locations;

    LocationListPresenter(LocationListContract.View view) {
        this.appHandler = TransportationApplicationHandler.INSTANCE;
        this.view = view;

        // Both lists are new copies, so sorting and filtering never reorder the handler's list.
        // Both start full and sorted, so positions agree before any filter is applied.
        locations = new ArrayList<>(appHandler.getLocations().size());
        locations.addAll(appHandler.getLocations());
        filteredLocations = new ArrayList<>();
        filteredLocations.addAll(appHandler.getLocations());

        Collections.sort(locations);
        Collections.sort(filteredLocations);
    }

    @Override
    public void filterLocations(String filterText) {
        // The filter is lower-cased once before matching, and a null filterText throws
        // NullPointerException.
        filterText = filterText.toLowerCase();

        // The filtered list is rebuilt in place from the sorted master list, so it keeps that
        // order.
        filteredLocations.clear();
        for (Location location : locations) {
            if (location.matches(filterText)) {
                filteredLocations.add(location);
            }
        }
    }


    @Override
    public List<Location> getFilteredLocations() {
        return filteredLocations;
    }

    @Override
    public void onBarcodeScanResult(String barcode) {
        selectLocationByCode(barcode);
    }

    @Override
    public void onBindLocationViewHolderRow(LocationListContract.LocationViewHolderRow row, int position) {
        Location location = filteredLocations.get(position);
        row.setName(location.getName());
        row.setCode(location.getCode());
    }

    @Override
    public void onLocationSelected(int position) {
        setSelectedLocation(filteredLocations.get(position));
    }

    @Override
    public void selectLocationByCode(String code) {
        if (code == null) return;

        Location foundLoc = null;
        for (Location location : filteredLocations) {
            // Stored codes are trimmed but the searched code is not, so a stored " A1 " matches
            // "A1" while a scanned "A1 " does not. The first filtered match wins.
            if (location.getCode() != null && location.getCode().trim().equals(code)) {
                foundLoc = location;
                break;
            }
        }

        // A code with no match passes null here, which leads to the not-found toast.
        setSelectedLocation(foundLoc);
    }

    @Override
    public void setSelectedLocation(Location location) {
        if (location != null) {
            appHandler.setCurrentLocation(location);
            view.startActivityBasedOnAction();
        } else {
            view.showLocationNotFoundToast();
        }
    }
}
