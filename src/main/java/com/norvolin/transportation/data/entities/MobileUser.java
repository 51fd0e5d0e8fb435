/*
 * Models a user with a name and a numeric pin. getKey returns the pin instead of the id, and mock
 * builds a fixed user with id 1, pin 123 and name "Mock User".
 */
package com.norvolin.transportation.data.entities;

import com.norvolin.android.core.models.BaseModel;

/**
 * Model representing a user.
 */
public class MobileUser extends BaseModel {

    private String name;

    private int pin;

    public MobileUser() {

    }

    public static MobileUser mock() {
        final MobileUser mockUser = new MobileUser(1);
        mockUser.pin = 123;
        mockUser.name = "Mock User";
        return mockUser;
    }

    @Override
    public Integer getKey() {
        // The pin is boxed here and is 0 for any user whose pin was never assigned, for example
        // one built by either constructor outside mock.
        return pin;
    }

    public MobileUser(Integer id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public int getPin() {
        return pin;
    }

}
