/*
 * Login screen that checks a typed pin against mobile users cached under the fetch service's
 * mobile-users key. A click tries the cache first; on a miss with network, it starts
 * TransportationFetchService and checks the pin again when a ProgressDialogReceiver listener
 * reports finish. A successful check sets the current user on the shared application handler.
 * logIn then sends device info, applies default pick-up and drop-off location ids from preferences
 * and opens action selection. The menu offers a manual user sync and the settings screen, which
 * also opens by itself on first run.
 */
package com.norvolin.transportation.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.norvolin.android.core.activities.AbstractActivity;
import com.norvolin.android.core.activities.AbstractLoginActivity;
import com.norvolin.android.core.helpers.response.ResponseHelper;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.android.core.utils.NetworkUtils;
import com.norvolin.transportation.R;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.actionselection.ActionSelectionActivity;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder;
import com.norvolin.transportation.data.source.remote.TransportationFetchService;
import com.norvolin.transportation.settings.SharedPreferenceHelper;
import com.norvolin.transportation.settings.TransportationPreferences;
import com.norvolin.transportation.settings.TransportationSettingsActivity;

import timber.log.Timber;

public class LoginActivity extends AbstractLoginActivity {

    /**
     * Shared singleton assigned in onCreate; verifyPin writes the current user to it and logIn
     * reads it back.
     */
    protected TransportationApplicationHandler appHandler;
    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call and after unbinding.
     */
    @BindView(R.id.input_pin_code)
    EditText inputPinCode;
    @BindView(R.id.label_version)
    TextView labelVersion;
    private TransportationPreferences preferences;
    /**
     * Set in onCreate; verifyPin reads cached users through it.
     */
    private ResponseHelper responseHelper;

    private void initVersionNumber() {
        labelVersion.setText(getVersion());
    }

    /**
     * Each default is applied only when its preference is enabled and the stored string parses as
     * an int. For example, "12" sets id 12, but "" or "abc" is logged and that default is left
     * unchanged.
     */
    private void setDefaultLocations() {
        if (preferences.getDefaultDropOffLocationEnabled()) {
            String locIdString = preferences.getDefaultDropOffLocation();
            try {
                int id = Integer.parseInt(locIdString);
                appHandler.setDefaultDropOffLocId(id);
            } catch (NumberFormatException e) {
                Timber.e("Cant't set default drop off location: ", e.toString());
            }
        }
        if (preferences.getDefaultPickUpLocationEnabled()) {
            String locIdString = preferences.getDefaultPickUpLocation();
            try {
                int id = Integer.parseInt(locIdString);
                appHandler.setDefaultPickUpLocId(id);
            } catch (NumberFormatException e) {
                Timber.e("Cant't set default pick up location: ", e.toString());
            }
        }
    }

    /**
     * Unlike fetchUsersAndVerifyPin, this attaches no listener, so nothing in this class reacts
     * when the fetch ends.
     */
    private void synchronize() {
        ProgressDialogReceiver progressDialogReceiver = new ProgressDialogReceiver(new Handler(), this);
        Intent intent = new Intent(this, TransportationFetchService.class);
        intent.putExtra("receiver", progressDialogReceiver);
        // The boolean extra uses the same key that verifyPin looks users up under.
        intent.putExtra("TransportationFetchService.fetch.mobileUsers", true);
        startService(intent);
    }

    /**
     * Method which will check initial launch of the application and opens the settings screen on the first run.
     */
    @Override
    protected void checkInitialLaunch() {
        // The flag is cleared before settings opens, so settings opens by itself only on the first
        // run.
        if (preferences.isFirstRun()) {
            preferences.setFirstRun(false);
            startSettingsActivity();
        }
    }

    /**
     * Execute asynchronous background task that will pull users data for this device and
     * attempt to verify input pin code against fetched users data
     */
    @Override
    protected void fetchUsersAndVerifyPin(final String pinCode) {
        // Offline, no fetch starts and only a toast is shown.
        if (NetworkUtils.isNetworkConnected(this)) {
            final ProgressDialogReceiver progressDialogReceiver = new ProgressDialogReceiver(new Handler(), this);
            ProgressDialogReceiver.Listener listener = new ProgressDialogReceiver.Listener() {
                private final String localTag = "LoginActivity, fetchReceiver: ";

                @Override
                public void onError() {
                    Timber.d(localTag + "onError()");
                }

                @Override
                public void onFailure() {
                    Timber.d(localTag + "onFailure()");
                }

                @Override
                public void onFinish() {
                    // Of all the callbacks, only onFinish acts; the others just log. The pin is
                    // checked again against the refreshed cache, so a user who has just been added
                    // can log in from the same click.
                    Timber.d(localTag + "onFinish()");

                    //verify login
                    if (verifyPin(pinCode)) {
                        hideKeyboard();
                        // If isApplicationUpToDate returns false, logIn is skipped and the user
                        // stays on this screen.
                        if (isApplicationUpToDate())
                            logIn();
                    } else {
                        showToast(getString(R.string.base_user_not_found));
                    }
                }

                @Override
                public void onStart() {
                    Timber.d(localTag + "onStart()");
                }

                @Override
                public void onSuccess() {
                    Timber.d(localTag + "onSuccess()");
                }

                @Override
                public void onUpdate() {
                    Timber.d(localTag + "onUpdate()");
                }
            };

            progressDialogReceiver.setListener(listener);

            Intent intent = new Intent(this, TransportationFetchService.class);
            intent.putExtra("receiver", progressDialogReceiver);
            intent.putExtra("TransportationFetchService.fetch.mobileUsers", true);
            startService(intent);
        } else {
            showToast(getString(R.string.base_network_no_internet_connection));
        }
    }

    /**
     * Called after successful pin verification.
     */
    @Override
    protected void logIn() {
        // Both calls in this class reach this point only after verifyPin returned true, which set
        // a non-null current user.
        sendDeviceInfo(appHandler.getCurrentUser().getId(), "com.norvolin.transportation-1.7.0", "rest/v2/mobile/devices");
        // Defaults are set on the handler before the next activity starts.
        setDefaultLocations();
        Intent intent = new Intent(this, ActionSelectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitle(R.string.base_log_in);
        // Bind views with ButterKnife
        ButterKnife.bind(this);

        // Initialize variables
        responseHelper = ResponseHelperFactory.getResponseHelper(this);
        // requestBuilder is an inherited field; it is assigned here before any fetch can be
        // started.
        requestBuilder = TransportationRequestBuilder.getInstance(this);
        appHandler = TransportationApplicationHandler.INSTANCE;
        preferences = new SharedPreferenceHelper(this);

        // Set initial activity for AbstractActivity
        AbstractActivity.setInitialActivity(LoginActivity.class);

        // Runs after preferences is created, which it reads; initVersionNumber next needs the
        // label bound above.
        checkInitialLaunch();

        initVersionNumber();

        //check runtime permissions
        checkRuntimePermissions(1, true, true,
                getString(R.string.general_permissions_introduction),
                getString(R.string.general_permission_denial_warning),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.base_synchronize_menu, menu);
        menuInflater.inflate(R.menu.base_settings_menu, menu);

        // Set menu item icons
        MenuItem synchronizeMenuItem = menu.findItem(R.id.synchronize);
        synchronizeMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_refresh)
                .colorRes(R.color.white)
                .actionBarSize());

        MenuItem settingsMenuItem = menu.findItem(R.id.secured_settings);
        settingsMenuItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_cog)
                .colorRes(R.color.white)
                .actionBarSize());
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.login_login_button)
    public void onLoginButtonClick() {

        // Checks run in order: empty input, then cached users, then a network fetch. Offline with
        // no cached match, the user is reported not found without trying the network.
        if (inputPinCode.getText().length() == 0) {
            showToast(getString(R.string.base_input_pin));
        } else if (verifyPin(inputPinCode.getText().toString())) {
            hideKeyboard();
            if (isApplicationUpToDate())
                logIn();
        } else if (NetworkUtils.isNetworkConnected(this)) {
            fetchUsersAndVerifyPin(inputPinCode.getText().toString());
        } else {
            showToast(getString(R.string.base_user_not_found));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.secured_settings) {
            startSettingsActivity();
        } else if (i == R.id.synchronize) {
            if (NetworkUtils.isNetworkConnected(this))
                synchronize();
            else {
                showToast(getString(R.string.base_network_no_internet_connection));
            }
        }

        // Every item also reaches the superclass, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reset input pin text
        super.onResume();
        // Clearing on each resume leaves an empty pin field when the user comes back from a later
        // screen.
        inputPinCode.setText("");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Start {@link com.norvolin.transportation.settings.TransportationSettingsActivity} activity.
     */
    @Override
    protected void startSettingsActivity() {
        Intent intent = new Intent(this, TransportationSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Verify input pin by comparing it with all fetched cached users' pin codes
     */
    @Override
    protected boolean verifyPin(String inputPin) {
        boolean result = false;
        // The pin is passed as the id with the mobile-users key. A miss clears the current user,
        // so a failed attempt cannot leave an earlier user in place.
        MobileUser mobileUser = responseHelper.findByIdAndKey(inputPin, "TransportationFetchService.fetch.mobileUsers", MobileUser.class);
        if (mobileUser != null) {
            result = true;
            appHandler.setCurrentUser(mobileUser);
        } else {
            appHandler.setCurrentUser(null);
        }
        return result;
    }
}
