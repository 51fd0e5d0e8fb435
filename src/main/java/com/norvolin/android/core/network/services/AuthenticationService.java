package com.norvolin.android.core.network.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The server's session endpoints. Both answer with the token in the X-CSRF-TOKEN header: the
 * login page with a preliminary token, a successful login with the session token.
 */
public interface AuthenticationService {

    String LOGIN = "login";

    @GET(LOGIN)
    Call<ResponseBody> getCsrfToken();

    /**
     * Logs in with the username and password, sending the preliminary token in the X-CSRF-TOKEN
     * header.
     */
    @FormUrlEncoded
    @POST(LOGIN)
    Call<ResponseBody> doLogin(@Header("X-CSRF-TOKEN") String csrfToken,
                               @Field("username") String username,
                               @Field("password") String password);
}
