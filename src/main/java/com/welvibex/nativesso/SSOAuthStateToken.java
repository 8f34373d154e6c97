package com.welvibex.nativesso;

import android.os.Bundle;

import com.welvibex.nativesso.exeptions.SSOServiceException;

import java.io.Serializable;

/**
 * Holds either tokens or an exception; a null exception means success.
 */
public class SSOAuthStateToken implements Serializable {

    private String accessToken = null;
    private String idToken = null;
    private String refreshToken = null;

    private SSOServiceException exception = null;

    /**
     *  Constructor defining only an exception (used by errors)
     * @param e the exception
     */
    public SSOAuthStateToken(SSOServiceException e) {
        this.exception = e;
    }

    /**
     *  Constructor defining only an exception (used by errors)
     * @param e the exception
     */
    public SSOAuthStateToken(Exception e) {
        this.exception = SSOServiceException.fromException(e);
    }

    /**
     *  Constructor defining only exception-free attributes
     * @param accessToken the access token
     * @param idToken the id token
     * @param refreshToken the refresh token
     */
    public SSOAuthStateToken(String accessToken, String idToken, String refreshToken) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Never returns null: a missing bundle or missing token gives an error token instead.
     */
    public static SSOAuthStateToken fromExtras(Bundle bundle){

        if (bundle == null) {
            return new SSOAuthStateToken(SSOServiceException.generalEx("Bundle is null", null));
        }

        // The cast fails with ClassCastException if the key holds another serializable type.
        SSOAuthStateToken token = (SSOAuthStateToken)bundle.getSerializable(NativeSSO.ARG_AUTH_STATE);

        if (token == null){
            return new SSOAuthStateToken(SSOServiceException.generalEx("Bundle contains malformed SSOAuthStateToken", null));
        }

        return token;
    }

    /**
     * Returns the access token. Null on failures.
     * @return {@link String} containing the access token or null.
     */
    public String getAccessToken() {

        // Token getters return null on failure even if token fields were set.
        if (!isSuccess()) {
            return null;
        }

        return accessToken;
    }

    /**
     * Returns the cause of a failed authentication attempt. Null on success.
     * @return {@link SSOServiceException} if an error occurred, else returns null.
     */
    public SSOServiceException getException() {
        return exception;
    }

    public String getIdToken(){

        if (!isSuccess()) {
            return null;
        }

        return idToken;
    }

    /**
     * Returns the refresh token. Null on failures.
     * @return {@link String} containing the refresh token or null.
     */
    public String getRefreshToken() {

        if (!isSuccess()){
            return null;
        }

        return refreshToken;
    }

    /**
     * Returns whether or not this authentication attempt was a success.
     *
     * @return <code>false</code> in case of error, <code>true</code> otherwise
     */
    public boolean isSuccess() {
        return exception == null;
    }

    @Override
    public String toString() {
        // The access token appears in toString, so this output is not fit for logging.
        return new StringBuilder("SSOAuthStateToken{accessToken='").append(accessToken).append('\'')
                .append(", exception=").append(exception).append('}').toString();
    }
}
