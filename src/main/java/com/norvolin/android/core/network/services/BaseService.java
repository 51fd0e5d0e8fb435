package com.norvolin.android.core.network.services;

import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Endpoints every app of the server shares: the users and the registration of the device.
 */
public interface BaseService {

    String GET_USERS = "rest/v2/mobile/users";
    String POST_DEVICE = "rest/v2/mobile/devices";

    @GET(GET_USERS)
    Call<List<User>> getUsers();

    /**
     * Answers with the device id the server stored, as a JSON string.
     */
    @POST(POST_DEVICE)
    Call<String> postDevice(@Body AndroidDevice device);
}
