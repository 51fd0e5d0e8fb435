/*
 * Chooses the presenter for the location list screen from the view's request code, so one list
 * screen either returns a destination code or sets the current location. The single shared
 * instance comes from INSTANCE.
 */
package com.norvolin.transportation.locationlist.presenter;

import com.norvolin.transportation.locationlist.LocationListContract;

import kotlin.jvm.internal.Intrinsics;

public final class LocationPresenterFactory {
    public static final LocationPresenterFactory INSTANCE = new LocationPresenterFactory();

    private LocationPresenterFactory() {
    }

    public final LocationListContract.Presenter getPresenter(LocationListContract.View view) {
        // Throws before getRequestCode is called if view is null.
        Intrinsics.checkNotNullParameter(view, "view");
        int requestCode = view.getRequestCode();
        switch (requestCode) {
            // destination selection request
            case LocationListContract.DESTINATION_SELECTION_REQUEST:
                return new DestinationSelectionPresenter(view);

            // location list request
            case LocationListContract.LOCATION_SELECTION_REQUEST:
                return new LocationListPresenter(view);

            default:
                // Any request code other than the two constants throws, so every caller must set
                // one of them.
                throw new kotlin.NotImplementedError();
        }
    }
}
