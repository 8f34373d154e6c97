/*
 * Reads, updates and deletes the signed-in user at one path, each through a RoboSpice request that
 * forwards to the proxy from getService(). The delete request gives its listener null.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.user.User;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The signed-in user: read, update, delete.
 */
public interface UserApi {

    /**
     * A null login leaves the query parameter out; true or false is sent as login=true or
     * login=false.
     */
    @GET("/v1/users/me")
    User getUser(@Query("login") Boolean login);

    @PUT("/v1/users/me")
    User updateUser(@Body User user);

    @DELETE("/v1/users/me")
    Response deleteUser();

    class GetUserRequest extends RetrofitSpiceRequest<User, UserApi> {
        private final Boolean login;

        public GetUserRequest(Boolean login) {
            super(User.class, UserApi.class);
            this.login = login;
        }

        @Override
        public User loadDataFromNetwork() {
            return getService().getUser(login);
        }
    }

    class UpdateUserRequest extends RetrofitSpiceRequest<User, UserApi> {
        private final User user;

        public UpdateUserRequest(User user) {
            super(User.class, UserApi.class);
            this.user = user;
        }

        @Override
        public User loadDataFromNetwork() {
            // The listener gets the user as the server returns it.
            return getService().updateUser(user);
        }
    }

    class DeleteUserRequest extends RetrofitSpiceRequest<Void, UserApi> {
        public DeleteUserRequest() {
            super(Void.class, UserApi.class);
        }

        @Override
        public Void loadDataFromNetwork() {
            // A non-success status still raises a RetrofitError, which reaches the listener as a
            // failure.
            getService().deleteUser();
            return null;
        }
    }
}
