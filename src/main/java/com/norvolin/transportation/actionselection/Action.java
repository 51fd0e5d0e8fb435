package com.norvolin.transportation.actionselection;

/**
 * The actions a user starts from the action selection screen and that need a location first. The
 * location list carries the chosen action as the intent action, by name.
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
