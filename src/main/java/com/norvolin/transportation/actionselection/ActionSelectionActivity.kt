/*
 * Home screen that offers pick-up, drop-off, transfer, packing and manufacturing and passes every
 * button, menu and lifecycle event to an ActionSelectionPresenter. The view methods below are how
 * that presenter shows names, toasts and dialogs or starts the next screen. The presenter is built
 * in onCreate and initialized with the current network state, and onResume tells it the view is
 * back. The vehicle register number is asked in a dialog whose accept button stays disabled until
 * the input holds non-blank text. Back asks for log-out confirmation instead of leaving.
 */
package com.norvolin.transportation.actionselection

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.joanzapata.iconify.widget.IconTextView
import com.norvolin.android.core.helpers.response.ResponseHelperFactory
import com.norvolin.android.core.utils.NetworkUtils
import com.norvolin.transportation.AbstractTransportationActivity
import com.norvolin.transportation.R
import com.norvolin.transportation.action.pack.PackingActionActivity
import com.norvolin.transportation.action.pickup.PickUpActionActivity
import com.norvolin.transportation.action.transfer.TransferActionActivity
import com.norvolin.transportation.data.source.remote.TransportationUpdateManager
import com.norvolin.transportation.locationlist.LocationListActivity
import com.norvolin.transportation.locationlist.LocationListContract
import com.norvolin.transportation.manufacturing.ManufacturingActivity
import com.norvolin.transportation.settings.SharedPreferenceHelper

import java.lang.ref.WeakReference
import java.util.Locale

class ActionSelectionActivity : AbstractTransportationActivity(), ActionSelectionContract.View {

    /**
     * Assigned in onCreate; as a lateinit property, any earlier access throws.
     */
    private lateinit var presenter: ActionSelectionContract.Presenter

    /**
     * Kept so the text watcher can reach the accept button and onPause can dismiss the dialog. It
     * is null until the query is first shown.
     */
    private var registerQueryDialog: AlertDialog? = null

    /**
     * Builds and shows the register number dialog around the given input. The dialog cannot be
     * cancelled and has only an accept button.
     */
    private fun createRegisterNumberQueryDialog(input: EditText): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.enter_register_number))
        builder.setView(input)
        builder.setCancelable(false)
        builder.setPositiveButton(getText(R.string.base_accept)) { _, _ ->
            val text = input.text.toString().trim { it <= ' ' }
            presenter.fetchVehicle(text.toUpperCase(Locale.ROOT))
        }
        val dialog = builder.create()

        val window = dialog.window
        // Asks for the soft keyboard to appear with the dialog, so the number can be typed at
        // once.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // AlertDialog creates its buttons only when shown, and getButton returns null before that,
        // so the dialog is shown before its accept button is disabled. Accept stays off until the
        // text watcher sees non-blank input.
        dialog.show()
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.isEnabled = false
        return dialog
    }

    private fun showLogOutConfirmationDialog() {
        // Accepting passes log-out to the presenter; cancel only closes the dialog. The dialog is
        // kept in the inherited alertDialog field.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.base_log_out))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.base_accept)) { _, _ -> presenter.onLogOutConfirmed() }
        builder.setNegativeButton(getString(R.string.base_cancel)) { dialog, _ -> dialog.cancel() }
        alertDialog = builder.create()
        alertDialog.show()
    }

    override fun createPresenter(): ActionSelectionContract.Presenter {
        // Wires the presenter with an update manager, a response helper and the shared preferences
        // helper, each built from this activity.
        val updateManager = TransportationUpdateManager(this)
        val responseHelper = ResponseHelperFactory.getResponseHelper(this)
        val sharedPreferenceHelper = SharedPreferenceHelper(this)
        return ActionSelectionPresenter(this, updateManager, responseHelper, sharedPreferenceHelper)
    }

    override fun handleMissingVehicle() {
        showToast(getString(R.string.vehicle_data_unavailable))
    }

    override fun hideViewElement(resourceId: Int) {
        // GONE removes the view from layout as well as hiding it.
        findViewById<View>(resourceId).visibility = View.GONE
    }

    override fun notifyVehicleAccepted(registerNo: String) {
        showToast(getString(R.string.vehicle_data_available_for) + registerNo)
    }

    override fun onBackPressed() {
        // Replaces the default back behaviour, so back never finishes this screen directly;
        // leaving goes through the log-out confirmation.
        showLogOutConfirmationDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_selection)
        // Binding must come after setContentView so the @OnClick handlers find their buttons.
        ButterKnife.bind(this)
        presenter = createPresenter()
        // The presenter is initialized once here, with whether the network was connected when the
        // screen was created.
        presenter.initialize(NetworkUtils.isNetworkConnected(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.base_synchronize_menu, menu)

        val refreshIcon = menu.findItem(R.id.synchronize)
        // Replaces the menu icon with a white FontAwesome refresh drawable sized for the action
        // bar.
        refreshIcon.icon = IconDrawable(this, FontAwesomeIcons.fa_refresh)
                .colorRes(R.color.white).actionBarSize()
        return true
    }

    @OnClick(R.id.drop_off_button)
    fun onDropOffButtonClicked() {
        presenter.onDropOffButtonClicked()
    }

    @OnClick(R.id.manufacturing_button)
    fun onManufacturingButtonClicked() {
        presenter.onManufacturingButtonClicked()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.synchronize) {
            // Synchronization gets the network state at the time of the tap. The item still goes
            // to super, and its result is returned.
            presenter.synchronize(NetworkUtils.isNetworkConnected(this))
        }
        return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.pack_button)
    fun onPackButtonClicked() {
        presenter.onPackButtonClicked()
    }

    override fun onPause() {
        super.onPause()
        // Closes the register dialog whenever the screen pauses; nothing here shows it again on
        // resume.
        registerQueryDialog?.dismiss()
    }

    @OnClick(R.id.pick_up_button)
    fun onPickUpButtonClicked() {
        presenter.onPickUpButtonClicked()
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
    }

    @OnClick(R.id.transfer_button)
    fun onTransferButtonClicked() {
        presenter.onTransferButtonClicked()
    }

    override fun setCurrentUserNameText(currentUserName: String) {
        val nameLabel : IconTextView = findViewById(R.id.userNameLabel)
        nameLabel.text = currentUserName
    }

    override fun setCurrentVehicleNameText(currentVehicleName: String) {
        // A blank name hides the label; a name shows it again.
        if (!currentVehicleName.isBlank()) {
            val vehicleNameLabel : IconTextView = findViewById(R.id.vehicleNameLabel)
            vehicleNameLabel.text = currentVehicleName
            vehicleNameLabel.visibility = View.VISIBLE
        } else {
            val vehicleNameLabel : IconTextView = findViewById(R.id.vehicleNameLabel)
            vehicleNameLabel.visibility = View.GONE
        }
    }

    override fun showNoNetworkConnectionToast() {
        showToast(getString(R.string.base_network_no_internet_connection))
    }

    override fun showRegisterNumberQuery() {
        val input = EditText(this)
        input.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // The caps flag only hints the keyboard; the AllCaps filter upper-cases whatever text
        // enters the field, including pasted text.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        input.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // The dialog is already shown when this returns. The field is set before the watcher below
        // is added, so the watcher finds the dialog.
        registerQueryDialog = createRegisterNumberQueryDialog(input)

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val positiveButton = registerQueryDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
                // Only text that is not blank enables the button. Trimming happens only on accept.
                positiveButton?.isEnabled = !s.isBlank()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })

        // Focus goes to the input so the shown keyboard types into it.
        input.requestFocus()
    }

    override fun startLocationSelectionActivity(action: Action) {
        // Starts location selection for a result with the chosen action, passing a weak reference
        // to this activity.
        LocationListActivity.start(WeakReference<AppCompatActivity>(this), LocationListContract.LOCATION_SELECTION_REQUEST, action)
    }

    override fun startManufacturingActivity() {
        val intent = Intent(this, ManufacturingActivity::class.java)
        startActivity(intent)
    }

    override fun startPackActivity() {
        val intent = Intent(this, PackingActionActivity::class.java)
        startActivity(intent)
    }

    override fun startPickUpActivity() {
        val intent = Intent(this, PickUpActionActivity::class.java)
        startActivity(intent)
    }

    override fun startTransferActivity() {
        val intent = Intent(this, TransferActionActivity::class.java)
        startActivity(intent)
    }

}
