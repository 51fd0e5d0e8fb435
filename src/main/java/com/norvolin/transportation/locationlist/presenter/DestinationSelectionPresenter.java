/*
 * Overrides location selection so that a chosen location goes back to the calling screen as its
 * code under DESTINATION_RESULT. It is not stored as the current location, and a null location
 * still shows the not-found toast.
 */
package com.norvolin.transportation.locationlist.presenter;

import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.locationlist.LocationListContract;

class DestinationSelectionPresenter extends LocationListPresenter {

    DestinationSelectionPresenter(LocationListContract.View view) {
        super(view);
    }

    @Override
    public void setSelectedLocation(Location location) {
        if (location != null) {
            view.exitWithResult("DESTINATION_RESULT", location.getCode());
        } else {
            view.showLocationNotFoundToast();
        }
    }
}
