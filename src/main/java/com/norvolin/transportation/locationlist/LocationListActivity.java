/*
 * Lets the user pick a location from a searchable list or by barcode, then either returns a result
 * to the caller or opens the screen for a chosen action. onCreate builds the presenter, attaches a
 * barcode scanner to the lifecycle, reads the action from the intent and wires the list. Scan
 * results arrive through onActivityResult and hardware keys through onKeyDown and onKeyUp, and
 * both end in presenter calls. The presenter answers through exit, exitWithResult,
 * showLocationNotFoundToast or startActivityBasedOnAction. The request code given to start sets
 * the scan header and decides which results are handled.
 */
package com.norvolin.transportation.locationlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.norvolin.android.core.barcodescan.BarcodeScanActivity;
import com.norvolin.android.core.barcodescan.ScannerParameters;
import com.norvolin.android.core.barcodescanner.BarcodeScanner;
import com.norvolin.android.core.barcodescanner.BarcodeScannerFactory;
import com.norvolin.android.core.views.recycler.SimpleDividerItemDecoration;
import com.norvolin.transportation.AbstractTransportationActivity;
import com.norvolin.transportation.R;
import com.norvolin.transportation.action.dropoff.DropOffActionActivity;
import com.norvolin.transportation.action.dropoff.cargomanifest.CargoManifestActionActivity;
import com.norvolin.transportation.action.pack.PackingActionActivity;
import com.norvolin.transportation.action.pickup.PickUpActionActivity;
import com.norvolin.transportation.action.transfer.TransferActionActivity;
import com.norvolin.transportation.actionselection.Action;
import com.norvolin.transportation.locationlist.presenter.LocationPresenterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocationListActivity extends AbstractTransportationActivity
        implements LocationListContract.View, SearchView.OnQueryTextListener {

    @BindView(R.id.rvLocations)
    RecyclerView rvLocations;
    private LocationListContract.Presenter presenter;
    private LocationAdapter locationAdapter;
    private BarcodeScanner barcodeScanner;
    private Action action;

    /**
     * Maps the action read by readAction to the next screen; any value other than these five
     * throws IllegalArgumentException.
     */
    private Intent getIntentForAction() {
        Intent intent;
        switch (action) {
            case PICK_UP:
                intent = new Intent(this, PickUpActionActivity.class);
                break;
            case DROP_OFF:
                intent = new Intent(this, DropOffActionActivity.class);
                break;
            case PACK:
                intent = new Intent(this, PackingActionActivity.class);
                break;
            case TRANSFER:
                intent = new Intent(this, TransferActionActivity.class);
                break;
            case DROP_OFF_WITH_MANIFEST:
                intent = new Intent(this, CargoManifestActionActivity.class);
                break;
            default:
                throw new IllegalArgumentException("No such action");
        }
        return intent;
    }

    private ScannerParameters getParameters() {
        String header;
        // Destination selection gets its own scan header; every other request code, including the
        // default 0, uses the read-location header.
        if (getRequestCode() == LocationListContract.DESTINATION_SELECTION_REQUEST) {
            header = getString(R.string.scan_destination);
        } else {
            header = getString(R.string.read_location);
        }
        // The scan parameters carry the request code this screen was started with.
        return new ScannerParameters.Builder().requestCode(getRequestCode()).header(header).build();
    }

    private void initRecyclerAdapters() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvLocations.setLayoutManager(layoutManager);
        rvLocations.setHasFixedSize(true);
        // The adapter shares this presenter, so the presenter has to exist before this runs;
        // onCreate keeps that order.
        locationAdapter = new LocationAdapter(presenter);
        rvLocations.setAdapter(locationAdapter);
        rvLocations.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    /**
     * Runs only after the barcode scanner has declined the key in onKeyDown; any key other than
     * the one below goes to the default handling.
     */
    private boolean mOnKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // device scan key
            case 1015:
                startLocationCodeScan();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Without an intent action the field stays unset; only the start overload that takes an Action
     * puts one there, as the enum name that Action.fromString reads back.
     */
    private void readAction() {
        String param = getIntent().getAction();
        if (param != null) {
            action = Action.fromString(param);
        }
    }

    private void startLocationCodeScan() {
        BarcodeScanActivity.singleScan(this, getParameters());
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void exitWithResult(String resultParam, String resultMsg) {
        Intent data = new Intent();
        data.putExtra(resultParam, resultMsg);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getRequestCode() {
        // Falls back to 0 when the extra is missing, which matches none of the contract's request
        // codes.
        return getIntent().getIntExtra(LocationListContract.REQUEST_CODE, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, and the list stays on screen.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case LocationListContract.LOCATION_SELECTION_REQUEST:
                    case LocationListContract.DESTINATION_SELECTION_REQUEST:
                        // Only the first scanned code is used; an empty result list does nothing.
                        ArrayList<String> scan = intent.getStringArrayListExtra("BARCODE_SCAN_RESULT");
                        if (!scan.isEmpty()) {
                            presenter.selectLocationByCode(scan.get(0));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_recycler_view);
        ButterKnife.bind(this);
        // The presenter is needed by initRecyclerAdapters below and by onResume, which registers
        // it with the scanner.
        presenter = createPresenter();
        barcodeScanner = BarcodeScannerFactory.getBarcodeScanner(this);
        // As a lifecycle observer the scanner receives this activity's lifecycle events.
        getLifecycle().addObserver(barcodeScanner);
        readAction();
        initRecyclerAdapters();
        // Without EMDK support a scan starts as soon as the screen opens.
        if(!barcodeScanner.hasEmdkSupport()){
            startLocationCodeScan();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_list_menu, menu);
        MenuItem searchByCode = menu.findItem(R.id.action_search_code);
        searchByCode.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_barcode).colorRes(R.color.white).actionBarSize());
        MenuItem searchByText = menu.findItem(R.id.action_search_text);
        SearchView searchView = (SearchView) searchByText.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner gets the first chance at each key; only when it returns false does
        // mOnKeyDown handle the scan key or pass it on.
        return barcodeScanner.onKeyDown(keyCode, event) || mOnKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return barcodeScanner.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The barcode item starts a scan and then still goes to the default handling.
        if (item.getItemId() == R.id.action_search_code) {
            startLocationCodeScan();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change refilters; Filter does its work off the UI thread and the adapter
        // redraws when the results are published.
        locationAdapter.getFilter().filter(newText);
        // Returning false leaves the SearchView to act in its default way.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because the list already filters as the text changes.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt from the presenter's current list on every resume.
        locationAdapter.notifyDataSetChanged();
        // From here on the presenter, as a BarcodeScannerListener, receives this scanner's events.
        barcodeScanner.registerListener(presenter);
    }

    @Override
    public void showLocationNotFoundToast() {
        showToast(getString(R.string.location_not_found_message));
    }

    @Override
    public void startActivityBasedOnAction() {
        startActivity(getIntentForAction());
        // Finishing takes this screen off the back stack, so going back from the action screen
        // skips it.
        finish();
    }

    @Override
    public LocationListContract.Presenter createPresenter() {
        // Repeated calls return the same presenter; the factory is asked only once for each
        // activity instance.
        if (presenter == null) {
            presenter = LocationPresenterFactory.INSTANCE.getPresenter(this);
        }
        return presenter;
    }

    public static void start(WeakReference<AppCompatActivity> weakReference, int requestCode) {
        // No action is set here, so readAction leaves the field empty; the request code goes both
        // into the extra and to startActivityForResult.
        Intent intent = new Intent(weakReference.get(), LocationListActivity.class);
        intent.putExtra(LocationListContract.REQUEST_CODE, requestCode);
        weakReference.get().startActivityForResult(intent, requestCode);
    }

    public static void start(WeakReference<AppCompatActivity> weakReference, int requestCode, Action action) {
        Intent intent = new Intent(weakReference.get(), LocationListActivity.class);
        intent.putExtra(LocationListContract.REQUEST_CODE, requestCode);
        // The enum name travels as the intent action and is read back by readAction.
        intent.setAction(action.name());
        weakReference.get().startActivityForResult(intent, requestCode);
    }
}
