/*
 * Declares the getters and setters for the transport app's settings. Each feature switch has an
 * Enabled getter and setter plus a read-only Disabled getter. DefaultImpls holds static bodies for
 * the Disabled getters and isFirstRun, each built on the matching Enabled getter or on
 * getFirstRun. Implementations such as SharedPreferenceHelper forward to those bodies, so only the
 * Enabled values need storing. The location getters return strings, and their setters take a
 * location string.
 */
package com.norvolin.transportation.settings;

public interface TransportationPreferences {
    boolean getCargoManifestDisabled();

    boolean getCargoManifestEnabled();

    String getDefaultDropOffLocation();

    boolean getDefaultDropOffLocationEnabled();

    String getDefaultPickUpLocation();

    boolean getDefaultPickUpLocationEnabled();

    boolean getDropOffDisabled();

    boolean getDropOffEnabled();

    boolean getFirstRun();

    boolean getManufacturingDisabled();

    boolean getManufacturingEnabled();

    boolean getPackingDisabled();

    boolean getPackingEnabled();

    boolean getPickUpDisabled();

    boolean getPickUpEnabled();

    boolean getRegistrationNumberQueryDisabled();

    boolean getRegistrationNumberQueryEnabled();

    boolean getTransferDisabled();

    boolean getTransferEnabled();

    boolean isFirstRun();

    void setCargoManifestEnabled(boolean enabled);

    void setDefaultDropOffLocation(String location);

    void setDefaultDropOffLocationEnabled(boolean enabled);

    void setDefaultPickUpLocation(String location);

    void setDefaultPickUpLocationEnabled(boolean enabled);

    void setDropOffEnabled(boolean enabled);

    void setFirstRun(boolean firstRun);

    void setManufacturingEnabled(boolean enabled);

    void setPackingEnabled(boolean enabled);

    void setPickUpEnabled(boolean enabled);

    void setRegistrationNumberQueryEnabled(boolean enabled);

    void setTransferEnabled(boolean enabled);

    /**
     * Static helpers that take the preferences object as an argument. Each Disabled result is the
     * negation of the matching Enabled value, so getPickUpEnabled returning false makes
     * getPickUpDisabled return true.
     */
    final class DefaultImpls {
        public static boolean getCargoManifestDisabled(TransportationPreferences preferences) {
            return !preferences.getCargoManifestEnabled();
        }

        public static boolean getDropOffDisabled(TransportationPreferences preferences) {
            return !preferences.getDropOffEnabled();
        }

        public static boolean getManufacturingDisabled(TransportationPreferences preferences) {
            return !preferences.getManufacturingEnabled();
        }

        public static boolean getPackingDisabled(TransportationPreferences preferences) {
            return !preferences.getPackingEnabled();
        }

        public static boolean getPickUpDisabled(TransportationPreferences preferences) {
            return !preferences.getPickUpEnabled();
        }

        public static boolean getRegistrationNumberQueryDisabled(TransportationPreferences preferences) {
            return !preferences.getRegistrationNumberQueryEnabled();
        }

        public static boolean getTransferDisabled(TransportationPreferences preferences) {
            return !preferences.getTransferEnabled();
        }

        /**
         * Plain alias of getFirstRun, with no negation, unlike the other helpers.
         */
        public static boolean isFirstRun(TransportationPreferences preferences) {
            return preferences.getFirstRun();
        }
    }
}
