/*
 * Groups four string values for one account into a mutable holder whose public fields can be read
 * or replaced directly.
 */
package com.welvibex.nativesso.accountmanager;

/**
 * Plain data holder for account data kept in the AccountManager
 */
public class AccountManagerData {
    public String authState;
    public String authToken;
    public String clientID;
    public String baseCredentialsJson;

    /**
     * Assigns each argument as given, with no checks, so null values are kept.
     */
    public AccountManagerData(String authState, String authToken, String clientID, String baseCredentialsJson) {
        this.authState = authState;
        this.authToken = authToken;
        this.clientID = clientID;
        this.baseCredentialsJson = baseCredentialsJson;
    }
}
