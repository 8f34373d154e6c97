/*
 * Extends BaseCredential with an autodiscovery URL and an integer environment code (see
 * Environments), and adds both to the base JSON form. jsonDeserialize parses the input string
 * twice: once through BaseCredential.jsonDeserialize for the shared fields and once for
 * AutodiscoveryUrl and Environment.
 */
package com.welvibex.nativesso;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds representations of client credentials.
 */
public class ClientCredential extends BaseCredential {

    private static final String FIELD_AUTODISCOVERY_URL = "AutodiscoveryUrl";
    private static final String FIELD_ENVIRONMENT= "Environment";

    private String TAG = "seidms_ClientCredential";

    private String mAutodiscoveryUrl;
    private int mEnvironment;

    /**
     * Passes the explicit authentication type to the base constructor; the six-argument variant
     * leaves the base default client_secret_post instead.
     */
    public ClientCredential(String clientId, String redirectUrl, String autodiscoveryUrl, String applicationName, String clientSecret, int environment, String clientAuthenticationType) {

        super(clientId, redirectUrl, applicationName, clientSecret,clientAuthenticationType);
        mAutodiscoveryUrl = autodiscoveryUrl;
        mEnvironment = environment;
        // Runs after both subclass fields are assigned, because it reads them through the getters.
        logVerboseInformation();
        Log.v(TAG, "clientAuthenticationType: " + clientAuthenticationType);
    }

    private void logVerboseInformation() {
        Log.v(TAG, new StringBuilder("autodiscoveryUrl: ").append(getAutodiscoveryUrl()).toString());
        Log.v(TAG, new StringBuilder("applicationName: ").append(getApplicationName()).toString());
        Log.v(TAG, new StringBuilder("environment: ").append(getEnvironment()).toString());
    }

    public ClientCredential(String clientId, String redirectUrl, String autodiscoveryUrl, String applicationName, String clientSecret, int environment) {

        super(clientId, redirectUrl, applicationName, clientSecret);
        mAutodiscoveryUrl = autodiscoveryUrl;
        mEnvironment = environment;
        logVerboseInformation();
    }

    /**
     * AutodiscoveryUrl and Environment are required; getInt throws JSONException when Environment
     * is missing or cannot be converted to an int. The base fields follow BaseCredential's rules,
     * including the optional ClientSecret.
     */
    public static ClientCredential jsonDeserialize(String jsonString) throws JSONException {
        BaseCredential baseCredential = BaseCredential.jsonDeserialize(jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String autodiscoveryUrl = jsonObject.getString(FIELD_AUTODISCOVERY_URL);
        int environment = jsonObject.getInt(FIELD_ENVIRONMENT);

        return new ClientCredential(baseCredential.getClientId(), baseCredential.getRedirectUrl(),
                autodiscoveryUrl, baseCredential.getApplicationName(), baseCredential.getClientSecret(), environment,baseCredential.getClientAuthenticationType());
    }

    public String getAutodiscoveryUrl() {
        return mAutodiscoveryUrl;
    }

    public int getEnvironment() {
        return mEnvironment;
    }

    @Override
    public JSONObject jsonSerialize() {
        // Starts from the base object, so all seven keys end up in a single JSON object that
        // jsonDeserialize can read back.
        JSONObject res = super.jsonSerialize();

        try {
            res.put(FIELD_AUTODISCOVERY_URL, mAutodiscoveryUrl);
            res.put(FIELD_ENVIRONMENT, mEnvironment);

        } catch (JSONException e) {
            throw new IllegalStateException("Unable to serialize client credential", e);
        }

        return res;
    }

}
