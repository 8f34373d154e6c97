/*
 * Process-wide holder for the ClientCredential. init replaces the static instance, and getInstance
 * returns null until init has been called at least once.
 */
package com.welvibex.nativesso;

/**
 * A single storage point for state holding by sdk.
 */
public class CredentialStorage {

    private static CredentialStorage instance;
    private ClientCredential mClientCredential;

    public static CredentialStorage getInstance() {
        return instance;
    }

    private CredentialStorage(ClientCredential clientCredential) {
        mClientCredential = clientCredential;
    }

    public static void init(ClientCredential clientCredential) {
        instance = new CredentialStorage(clientCredential);
    }

    public ClientCredential getClientCredential() {
        return mClientCredential;
    }
}
