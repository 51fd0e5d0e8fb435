package com.norvolin.transportation.actionselection;

/**
 * The action screens the location list opens once a location is chosen. The location list is
 * started with the action's name as its intent action.
 */
public enum Action {
    PICK_UP,
    DROP_OFF,
    PACK,
    TRANSFER,
    DROP_OFF_WITH_MANIFEST;

    /**
     * Turns a name written by {@link #name()} back into its action.
     *
     * @param name name of the action
     * @return the action of that name, or null when no action has it
     */
    public static Action fromString(String name) {
        for (Action action : values()) {
            if (action.name().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
