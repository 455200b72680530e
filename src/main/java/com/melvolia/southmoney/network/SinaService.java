/*
 * Weibo open API calls, bound by RetrofitClient.sinaService() to SINA_BASE_API, each passing the
 * OAuth access token as a query parameter.
 */
package com.melvolia.southmoney.network;

import com.melvolia.southmoney.model.sina.User;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SinaService {
    @GET("/2/users/show.json")
    public void getUserShow(@Query("access_token") String access_token,
                         @Query("uid") String uid,
                         Callback<User> callback);

    /**
     * Callback<Response> receives the raw HTTP response without JSON conversion.
     */
    @GET("/oauth2/revokeoauth2")
    public void revokeOauth(@Query("access_token") String access_token,
                            Callback<Response> callback);
}
