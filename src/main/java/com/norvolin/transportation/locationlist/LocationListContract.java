/*
 * Holds the request codes, intent keys and interfaces shared by the location list screen, its
 * adapter and its presenter. LocationListActivity implements View and the adapter's ViewHolder
 * implements the row interface. The Presenter also listens to the barcode scanner, so both scans
 * and row taps reach it.
 */
package com.norvolin.transportation.locationlist;

import com.norvolin.android.core.BaseContract;
import com.norvolin.android.core.barcodescanner.BarcodeScannerListener;
import com.norvolin.transportation.data.entities.Location;

import java.util.List;

public class LocationListContract {

    /** Key for intent extra containing a code of newly selected Location. */
    public static final String DESTINATION_RESULT = "DESTINATION_RESULT";

    @Deprecated
    public static final int LOCATION_CHANGE_REQUEST = 4744;

    /** Request code to select a new Location. */
    public static final int DESTINATION_SELECTION_REQUEST = 125;

    /** Request code to select a new Location and use the result. */
    public static final int LOCATION_SELECTION_REQUEST = 7878;
    /**
     * This intent extra holds the request code the list screen was started with, and
     * getRequestCode reads it back.
     */
    public static final String REQUEST_CODE = "REQUEST_CODE";

    public interface Presenter extends BaseContract.Presenter, BarcodeScannerListener {

        /**
         * The adapter's filter calls this on the UI thread with the lowercased search text.
         */
        void filterLocations(String locationCode);

        List<Location> getFilteredLocations();

        void onBindLocationViewHolderRow(LocationViewHolderRow row, int position);

        /**
         * The position is an index into getFilteredLocations.
         */
        void onLocationSelected(int position);

        void selectLocationByCode(String code);

        void setSelectedLocation(Location location);

    }

    public interface LocationViewHolderRow {

        void setCode(String code);

        void setName(String name);

    }

    public interface View extends BaseContract.View<Presenter> {

        void exit();

        void exitWithResult(String resultParam, String resultMsg);

        int getRequestCode();

        void showLocationNotFoundToast();

        void startActivityBasedOnAction();

    }
}
