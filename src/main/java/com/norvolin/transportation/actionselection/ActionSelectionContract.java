package com.norvolin.transportation.actionselection;

import com.norvolin.android.core.BaseContract;

/**
 * Contract between the action selection screen and its presenter.
 */
public interface ActionSelectionContract {

    interface View extends BaseContract.View<Presenter> {

        void handleMissingVehicle();

        /**
         * Hides the view with the given id, e.g. the button of a disabled action.
         */
        void hideViewElement(int resourceId);

        void notifyVehicleAccepted(String registerNo);

        void setCurrentUserNameText(String currentUserName);

        /**
         * A blank name hides the vehicle label.
         */
        void setCurrentVehicleNameText(String currentVehicleName);

        void showNoNetworkConnectionToast();

        void showRegisterNumberQuery();

        void startLocationSelectionActivity(Action action);

        void startManufacturingActivity();

        void startPackActivity();

        /**
         * Goes back to the screen the app starts from (the login screen).
         */
        void startInitialActivity();

        void startPickUpActivity();

        void startTransferActivity();
    }

    interface Presenter extends BaseContract.Presenter {

        /**
         * Asks the server for the vehicle with the given register number and selects it.
         */
        void fetchVehicle(String registerNo);

        /**
         * Called once when the screen is created, with the network state of that moment.
         */
        void initialize(boolean networkConnected);

        void onDropOffButtonClicked();

        void onLogOutConfirmed();

        void onManufacturingButtonClicked();

        void onPackButtonClicked();

        void onPickUpButtonClicked();

        void onTransferButtonClicked();

        void onViewResumed();

        /**
         * Refreshes locations, sensors and products from the server.
         */
        void synchronize(boolean networkConnected);
    }
}
