/*
 * Hosts the pick-up screen. It builds the presenter, picks the list adapter from the cargo
 * manifest setting, and launches the item scanner, sensor scanner and location list when the
 * presenter asks. Their results come back through onActivityResult and are routed to the presenter
 * by request code, where they act on the container the presenter last selected. Unfinished
 * containers are loaded once on creation with this activity as lifecycle owner. sendData hands the
 * presenter the pick-up endpoint path.
 */
package com.norvolin.transportation.action.pickup;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.norvolin.android.core.barcodescan.BarcodeScanActivity;
import com.norvolin.android.core.barcodescan.ScannerParameters;
import com.norvolin.android.core.views.recycler.adapter.AbstractAdapter;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.AbstractActionActivity;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.view.ContainerAdapter;
import com.norvolin.transportation.action.view.ContainerWithDestinationAdapter;
import com.norvolin.transportation.locationlist.LocationListActivity;
import com.norvolin.transportation.locationlist.LocationListContract;
import com.norvolin.transportation.settings.SharedPreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PickUpActionActivity extends AbstractActionActivity<ActionContract.Presenter> implements ActionContract.DetailView {

    @Override
    public AbstractAdapter<?, ?, ?> getAdapter() {
        // The setting is read on each call, so the adapter follows the preference at the time the
        // list is built. Both adapters get the presenter cast to the detail interface, which the
        // presenter from createPresenter implements.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        return sharedPreferenceHelper.getCargoManifestEnabled()
                ? new ContainerWithDestinationAdapter((ActionContract.DetailPresenter) getPresenter())
                : new ContainerAdapter((ActionContract.DetailPresenter) getPresenter());
    }

    @Override
    protected String getLocalizedActivitySubtitle() {
        return getString(R.string.main_pick_up);
    }

    @Override
    protected String getLocalizedDialogMessage() {
        return getString(R.string.pick_up_collected_items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and results without data are ignored entirely.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // item scan
                case 234: {
                    // 234 matches the code the presenter passes when it opens the continuous item
                    // scanner. A missing extra reaches addItems as null, which it ignores without
                    // changes.
                    ArrayList<String> itemCodes = data.getStringArrayListExtra("BARCODE_SCAN_RESULT");
                    ((ActionContract.DetailPresenter) getPresenter()).addItems(itemCodes);
                    break;
                }

                // destination selection
                case LocationListContract.DESTINATION_SELECTION_REQUEST: {
                    // A missing code is passed on as null, and setDestination answers that with
                    // the no-such-destination toast.
                    String destinationCode = data.getStringExtra("DESTINATION_RESULT");
                    ((ActionContract.DetailPresenter) getPresenter()).setDestination(destinationCode);
                    break;
                }

                // sensor scan
                case 345: {
                    ArrayList<String> sensorAddressList = data.getStringArrayListExtra("BARCODE_SCAN_RESULT");
                    // Only the first scanned address is paired; an empty or missing result is
                    // dropped silently, without the no-such-sensor toast.
                    if (sensorAddressList != null && !sensorAddressList.isEmpty()) {
                        ((ActionContract.DetailPresenter) getPresenter()).pairSensor(sensorAddressList.get(0));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing this activity as owner below ties the unfinished-container observer to its
        // lifecycle.
        super.onCreate(savedInstanceState);

        ((ActionContract.DetailPresenter) getPresenter()).loadUnfinishedContainers(this);
    }

    @Override
    public void sendData() {
        ((ActionContract.DetailPresenter) getPresenter()).sendData("rest/v2/mobile/transportation/pick-ups");
    }

    @Override
    public void showDestinationOptionsDialog() {
        // The positive button removes the destination from the selected container, and the
        // negative one reopens the location list to change it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.destination_options_text))
                .setPositiveButton(getString(R.string.remove), (dialog, which) -> ((ActionContract.DetailPresenter) getPresenter()).clearDestination())
                .setNegativeButton(getString(R.string.change), (dialog, which) -> ((ActionContract.DetailPresenter) getPresenter()).startDestinationSelection())
                .create();
        alertDialog.setTitle(getString(R.string.destination_options_header));

        alertDialog.show();
    }

    @Override
    public void showNoSuchDestinationToast() {
        showToast(getString(R.string.location_not_found_message));
    }

    @Override
    public void showNoSuchSensorToast() {
        showToast(getString(R.string.no_such_sensor));
    }

    @Override
    public void showSensorInUseToast() {
        showToast(getString(R.string.sensor_already_paired));
    }

    @Override
    public void showSensorOptionsDialog() {
        // Remove unpairs the selected container's sensor, and change starts a new single sensor
        // scan.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.sensor_options_text))
                .setPositiveButton(getString(R.string.remove), (dialog, which) -> ((ActionContract.DetailPresenter) getPresenter()).unpairSensor())
                .setNegativeButton(getString(R.string.change), (dialog, which) -> ((ActionContract.DetailPresenter) getPresenter()).startSensorSelection())
                .create();
        alertDialog.setTitle(getString(R.string.sensor_options_header));
        alertDialog.show();
    }

    @Override
    public void startDestinationSelection() {
        // The location list answers with DESTINATION_SELECTION_REQUEST, which onActivityResult
        // reads as the destination code extra.
        LocationListActivity.start(new WeakReference<>(this), LocationListContract.DESTINATION_SELECTION_REQUEST);
    }

    @Override
    public void startSensorSelection() {
        // 345 is the request code onActivityResult checks for the sensor scan, so the two must
        // stay equal.
        ScannerParameters parameters = new ScannerParameters.Builder()
                .requestCode(345)
                .header(getString(R.string.scan_sensor))
                .build();

        BarcodeScanActivity.Companion.singleScan(this, parameters);
    }

    @Override
    public PickUpActionPresenter createPresenter() {
        // Each call builds a new presenter around this view and a repository from
        // createRepository.
        return new PickUpActionPresenter(this, createRepository());
    }

}
