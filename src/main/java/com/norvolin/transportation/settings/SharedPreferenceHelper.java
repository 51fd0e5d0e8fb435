/*
 * Reads and writes the app's feature switches, its default pick-up and drop-off locations, and its
 * first-run flag in the default SharedPreferences. Each setting is a Preference that pairs a key
 * with a default value. Most keys and Boolean defaults come from resources, the first-run key is a
 * fixed string, and the two location defaults are empty strings. Getters read the stored value or
 * fall back to the default, and setters go through edit; the Disabled getters and isFirstRun
 * forward to TransportationPreferences.DefaultImpls.
 */
package com.norvolin.transportation.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvolin.android.core.models.Preference;
import com.norvolin.transportation.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SharedPreferenceHelper implements TransportationPreferences {

    /**
     * Used by the constructor and preferenceFromResources for resource lookups, so it must be set
     * before any resource-backed Preference is built.
     */
    private final Context context;
    /**
     * The context's default store, the same one LocationPreferencesPresenter reads stored values
     * from.
     */
    private final SharedPreferences preferences;

    /**
     * Each Boolean field holds only a key and a default; the current value is always read fresh
     * from preferences, never cached here.
     */
    private final Preference<String, Boolean> firstRunPreference;
    private final Preference<String, Boolean> manufacturingPreference;
    private final Preference<String, Boolean> packingPreference;
    private final Preference<String, Boolean> pickUpPreference;
    private final Preference<String, Boolean> transferPreference;
    private final Preference<String, Boolean> dropOffPreference;
    private final Preference<String, Boolean> cargoManifestPreference;
    private final Preference<String, Boolean> registrationNumberQueryPreference;
    private final Preference<String, Boolean> defaultPickUpLocationEnabledPreference;
    /**
     * Location settings hold String values with an empty default instead of a default from
     * resources.
     */
    private final Preference<String, String> defaultPickLocationPreference;

    private final Preference<String, Boolean> defaultDropOffLocationEnabledPreference;
    private final Preference<String, String> defaultDropOffLocationPreference;

    @Override
    public boolean getCargoManifestDisabled() {
        // Negation of getCargoManifestEnabled, taken through DefaultImpls, so the two getters
        // always disagree.
        return TransportationPreferences.DefaultImpls.getCargoManifestDisabled(this);
    }

    @Override
    public boolean getCargoManifestEnabled() {
        // Returns the default from the bool resource when the key has never been written.
        return preferences.getBoolean(cargoManifestPreference.getKey(), cargoManifestPreference.getDefaultValue());
    }

    @Override
    public String getDefaultDropOffLocation() {
        String location = preferences.getString(defaultDropOffLocationPreference.getKey(), defaultDropOffLocationPreference.getDefaultValue());
        // A null read falls back to the empty default, so callers get a non-null String.
        return location == null ? defaultDropOffLocationPreference.getDefaultValue() : location;
    }

    @Override
    public boolean getDefaultDropOffLocationEnabled() {
        return preferences.getBoolean(defaultDropOffLocationEnabledPreference.getKey(), defaultDropOffLocationEnabledPreference.getDefaultValue());
    }

    @Override
    public String getDefaultPickUpLocation() {
        String location = preferences.getString(defaultPickLocationPreference.getKey(), defaultPickLocationPreference.getDefaultValue());
        // Uses the same null fallback as the drop-off location.
        return location == null ? defaultPickLocationPreference.getDefaultValue() : location;
    }

    @Override
    public boolean getDefaultPickUpLocationEnabled() {
        return preferences.getBoolean(defaultPickUpLocationEnabledPreference.getKey(), defaultPickUpLocationEnabledPreference.getDefaultValue());
    }

    @Override
    public boolean getDropOffDisabled() {
        return TransportationPreferences.DefaultImpls.getDropOffDisabled(this);
    }

    @Override
    public boolean getDropOffEnabled() {
        return preferences.getBoolean(dropOffPreference.getKey(), dropOffPreference.getDefaultValue());
    }

    @Override
    public boolean getFirstRun() {
        // Reads the fixed "initialLaunch" key and returns true until setFirstRun(false) stores
        // otherwise.
        return preferences.getBoolean(firstRunPreference.getKey(), firstRunPreference.getDefaultValue());
    }

    @Override
    public boolean getManufacturingDisabled() {
        // Like the other Disabled getters, this has no key of its own and is derived from the
        // matching Enabled value.
        return TransportationPreferences.DefaultImpls.getManufacturingDisabled(this);
    }

    @Override
    public boolean getManufacturingEnabled() {
        return preferences.getBoolean(manufacturingPreference.getKey(), manufacturingPreference.getDefaultValue());
    }

    @Override
    public boolean getPackingDisabled() {
        return TransportationPreferences.DefaultImpls.getPackingDisabled(this);
    }

    @Override
    public boolean getPackingEnabled() {
        return preferences.getBoolean(packingPreference.getKey(), packingPreference.getDefaultValue());
    }

    @Override
    public boolean getPickUpDisabled() {
        return TransportationPreferences.DefaultImpls.getPickUpDisabled(this);
    }

    @Override
    public boolean getPickUpEnabled() {
        return preferences.getBoolean(pickUpPreference.getKey(), pickUpPreference.getDefaultValue());
    }

    @Override
    public boolean getRegistrationNumberQueryDisabled() {
        return TransportationPreferences.DefaultImpls.getRegistrationNumberQueryDisabled(this);
    }

    @Override
    public boolean getRegistrationNumberQueryEnabled() {
        return preferences.getBoolean(registrationNumberQueryPreference.getKey(), registrationNumberQueryPreference.getDefaultValue());
    }

    @Override
    public boolean getTransferDisabled() {
        return TransportationPreferences.DefaultImpls.getTransferDisabled(this);
    }

    @Override
    public boolean getTransferEnabled() {
        return preferences.getBoolean(transferPreference.getKey(), transferPreference.getDefaultValue());
    }

    @Override
    public boolean isFirstRun() {
        // Returns the same value as getFirstRun, through DefaultImpls.
        return TransportationPreferences.DefaultImpls.isFirstRun(this);
    }

    @Override
    public void setCargoManifestEnabled(boolean enabled) {
        // Each setter stages a single key inside edit, and the lambda returns Unit.INSTANCE
        // because Function1 requires a result.
        edit(preferences, editor -> {
            editor.putBoolean(cargoManifestPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setDefaultDropOffLocation(String value) {
        edit(preferences, editor -> {
            // The value goes straight to putString. A null value removes the key, so later reads
            // return the empty default.
            editor.putString(defaultDropOffLocationPreference.getKey(), value);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setDefaultDropOffLocationEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(defaultDropOffLocationEnabledPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setDefaultPickUpLocation(String value) {
        edit(preferences, editor -> {
            // Written under the same key getDefaultPickUpLocation reads, so a later read sees this
            // value at once.
            editor.putString(defaultPickLocationPreference.getKey(), value);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setDefaultPickUpLocationEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(defaultPickUpLocationEnabledPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setDropOffEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(dropOffPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setFirstRun(boolean enabled) {
        edit(preferences, editor -> {
            // Writing false here makes later getFirstRun and isFirstRun calls return false.
            editor.putBoolean(firstRunPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setManufacturingEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(manufacturingPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setPackingEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(packingPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setPickUpEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(pickUpPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setRegistrationNumberQueryEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(registrationNumberQueryPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setTransferEnabled(boolean enabled) {
        edit(preferences, editor -> {
            editor.putBoolean(transferPreference.getKey(), enabled);
            return Unit.INSTANCE;
        });
    }

    /**
     * Opens one editor, lets block stage its changes, then calls apply(), which updates the
     * in-memory values at once and writes to disk in the background without reporting failure.
     */
    private final void edit(SharedPreferences sharedPreferences, Function1<? super SharedPreferences.Editor, Unit> block) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        block.invoke(editor);
        editor.apply();
    }

    /**
     * Used only for Boolean settings: the key comes from a string resource and the default from a
     * bool resource.
     */
    private final Preference<String, Boolean> preferenceFromResources(int keyId, int defaultValueId) {
        return new Preference<String, Boolean>(context.getString(keyId),
                context.getResources().getBoolean(defaultValueId));
    }

    /**
     * The order of assignments matters: context and preferences are set first because
     * preferenceFromResources reads context.
     */
    public SharedPreferenceHelper(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Uses a fixed key rather than one from resources, with a default of true.
        this.firstRunPreference = new Preference<>("initialLaunch", true);
        this.manufacturingPreference = this.preferenceFromResources(R.string.manufacturing_switch_key, R.bool.manufacturing_switch_default_value);
        this.packingPreference = this.preferenceFromResources(R.string.packing_switch_key, R.bool.packing_switch_default_value);
        this.pickUpPreference = this.preferenceFromResources(R.string.pick_up_switch_key, R.bool.pick_up_switch_default_value);
        this.transferPreference = this.preferenceFromResources(R.string.transfer_switch_key, R.bool.transfer_switch_default_value);
        this.dropOffPreference = this.preferenceFromResources(R.string.drop_off_switch_key, R.bool.drop_off_switch_default_value);
        this.cargoManifestPreference = this.preferenceFromResources(R.string.cargo_manifest_switch_key, R.bool.cargo_manifest_switch_default_value);
        this.registrationNumberQueryPreference = this.preferenceFromResources(R.string.vehicle_id_query_switch_key, R.bool.vehicle_id_query_switch_default_value);
        this.defaultPickUpLocationEnabledPreference = this.preferenceFromResources(R.string.default_pick_up_switch_key, R.bool.default_pick_up_switch_default_value);
        // Built directly because preferenceFromResources only produces Boolean preferences.
        this.defaultPickLocationPreference = new Preference<>(this.context.getString(R.string.default_pick_up_location_key), "");
        this.defaultDropOffLocationEnabledPreference = this.preferenceFromResources(R.string.default_drop_off_switch_key, R.bool.default_drop_off_switch_default_value);
        this.defaultDropOffLocationPreference = new Preference<>(this.context.getString(R.string.default_drop_off_location_key), "");
    }

}
