/*
 * Runs the action selection screen. At creation it hides the buttons of actions the preferences
 * disable, then either refreshes app data or loads the stored lists when offline, and finally asks
 * for a vehicle or shows the one already chosen. Session state (vehicle, current location, current
 * user, the location, sensor and product lists) lives in the process-wide
 * TransportationApplicationHandler, which this presenter reads and writes and which logging out
 * clears. The vehicle lookup is an asynchronous HTTP call whose callback updates the view.
 */
package com.norvolin.transportation.actionselection;

import com.norvolin.android.core.helpers.response.ResponseHelper;
import com.norvolin.transportation.R;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.entities.Vehicle;
import com.norvolin.transportation.data.source.remote.TransportationHttpClient;
import com.norvolin.transportation.data.source.remote.UpdateManager;
import com.norvolin.transportation.settings.TransportationPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts the actions the settings allow, keeps the session's vehicle and logs the user out. Pick-up
 * and transfer go straight to their screens when a default location (pick-up, drop-off) is set;
 * every other action that needs a location goes through location selection first.
 */
public final class ActionSelectionPresenter implements ActionSelectionContract.Presenter {

    private final ActionSelectionContract.View view;
    private final UpdateManager updateManager;
    private final ResponseHelper responseHelper;
    private final TransportationPreferences preferences;
    private final TransportationApplicationHandler appHandler;

    public ActionSelectionPresenter(ActionSelectionContract.View view,
                                    UpdateManager updateManager,
                                    ResponseHelper responseHelper,
                                    TransportationPreferences preferences) {
        this.view = view;
        this.updateManager = updateManager;
        this.responseHelper = responseHelper;
        this.preferences = preferences;
        // A singleton that outlives the activity, so the vehicle and current location set here are
        // still there for the screens started from this one.
        this.appHandler = TransportationApplicationHandler.INSTANCE;
    }

    /**
     * Buttons are only hidden here and never shown again, so an action that is enabled later shows
     * up only on a newly created screen.
     */
    private void hideDisabledActions() {
        if (preferences.getPickUpDisabled()) {
            view.hideViewElement(R.id.pick_up_button);
        }
        if (preferences.getDropOffDisabled()) {
            view.hideViewElement(R.id.drop_off_button);
        }
        if (preferences.getTransferDisabled()) {
            view.hideViewElement(R.id.transfer_button);
        }
        if (preferences.getPackingDisabled()) {
            view.hideViewElement(R.id.pack_button);
        }
        if (preferences.getManufacturingDisabled()) {
            view.hideViewElement(R.id.manufacturing_button);
        }
    }

    /**
     * Without a network, the lists the last synchronization stored stand in for fresh ones.
     */
    private void loadStoredAppData() {
        // Each key must match the one the fetched list was saved under, or the stored list for
        // that kind is not found.
        appHandler.setLocations(responseHelper.getList("TransportationFetchService.fetch.locations", Location.class));
        appHandler.setSensors(responseHelper.getList("TransportationFetchService.fetch.sensors", Sensor.class));
        appHandler.setProducts(responseHelper.getList("TransportationFetchService.fetch.products", Product.class));
    }

    /**
     * A register number the server does not know (or an unreachable server) leaves the session
     * without a vehicle.
     */
    @Override
    public void fetchVehicle(final String registerNo) {
        // enqueue returns at once, and on Android Retrofit runs the callback on the main thread,
        // so the view can be updated from inside it.
        Call<Vehicle> call = TransportationHttpClient.getInstance().getVehicle(registerNo);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Vehicle vehicle = response.body();
                // A successful status with an empty body is also handled as a missing vehicle.
                if (response.isSuccessful() && vehicle != null) {
                    appHandler.setVehicle(vehicle);
                    view.notifyVehicleAccepted(registerNo);
                    // A vehicle that comes back without a name is labelled with the register
                    // number the user typed.
                    view.setCurrentVehicleNameText(vehicle.getName() == null ? registerNo : vehicle.getName());
                } else {
                    view.handleMissingVehicle();
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Network errors and unreadable responses end the same way as an unknown register
                // number.
                view.handleMissingVehicle();
            }
        });
    }

    @Override
    public void initialize(boolean networkConnected) {
        // Done first, so the disabled buttons are hidden whatever path the network check below
        // takes.
        hideDisabledActions();
        if (networkConnected) {
            // With a connection the lists are fetched anew rather than read from storage.
            updateManager.updateAppData();
        } else {
            loadStoredAppData();
            view.showNoNetworkConnectionToast();
        }
        // The vehicle label is hidden for good when no vehicle is asked for.
        if (preferences.getRegistrationNumberQueryEnabled()) {
            // A vehicle chosen earlier in the session is shown again instead of asking for the
            // register number a second time.
            if (!appHandler.hasVehicle()) {
                view.showRegisterNumberQuery();
            } else {
                view.setCurrentVehicleNameText(appHandler.getVehicle().getName());
            }
        } else {
            view.setCurrentVehicleNameText("");
        }
    }

    @Override
    public void onDropOffButtonClicked() {
        // The manifest setting decides which of the two drop-off flows the location list opens.
        if (preferences.getCargoManifestEnabled()) {
            view.startLocationSelectionActivity(Action.DROP_OFF_WITH_MANIFEST);
        } else {
            view.startLocationSelectionActivity(Action.DROP_OFF);
        }
    }

    /**
     * Clears the session data (user, vehicle, locations) and goes back to the login screen.
     */
    @Override
    public void onLogOutConfirmed() {
        // The session is cleared before the login screen starts, so that screen finds no user or
        // vehicle left over.
        appHandler.clear();
        view.startInitialActivity();
    }

    @Override
    public void onManufacturingButtonClicked() {
        view.startManufacturingActivity();
    }

    @Override
    public void onPackButtonClicked() {
        view.startPackActivity();
    }

    @Override
    public void onPickUpButtonClicked() {
        if (appHandler.hasDefaultPicUpLocation()) {
            // The default location becomes the session's current location before the pick-up
            // screen opens, so no location choice is needed.
            appHandler.setCurrentLocation(appHandler.getDefaultPickUpLocation());
            view.startPickUpActivity();
        } else {
            view.startLocationSelectionActivity(Action.PICK_UP);
        }
    }

    @Override
    public void onTransferButtonClicked() {
        if (appHandler.hasDefaultDropOffLocation()) {
            appHandler.setCurrentLocation(appHandler.getDefaultDropOffLocation());
            view.startTransferActivity();
        } else {
            view.startLocationSelectionActivity(Action.TRANSFER);
        }
    }

    @Override
    public void onViewResumed() {
        // Runs on every resume, so a current user must be set before this screen resumes; the test
        // sets one before building the activity.
        view.setCurrentUserNameText(appHandler.getCurrentUser().getName());
    }

    @Override
    public void synchronize(boolean networkConnected) {
        // Unlike initialize, nothing stored is loaded when offline; the lists already held in the
        // singleton stay as they are.
        if (networkConnected) {
            updateManager.updateAppData();
        } else {
            view.showNoNetworkConnectionToast();
        }
    }
}
