package com.norvolin.android.core.models;

/**
 * A user of the device as the server lists it. Users are persisted under their PIN, which is
 * what the log-in screen looks them up by.
 */
public class User extends BaseModel {

    private String name;

    private int pin;

    public String getName() {
        return name;
    }

    public int getPin() {
        return pin;
    }

    @Override
    public Integer getKey() {
        return pin;
    }
}
