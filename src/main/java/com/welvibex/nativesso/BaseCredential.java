/*
 * Holds an OAuth client's id, redirect URL, application name, optional secret and client
 * authentication type, and converts them to and from a JSON object. jsonSerialize and
 * jsonDeserialize use the same FIELD_ keys, so a serialized credential can be read back.
 * ClientCredential reuses both methods for its shared fields.
 */
package com.welvibex.nativesso;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds basic representations of client credentials.
 */
public class BaseCredential {

    /**
     * These keys define the stored JSON format; renaming one makes previously serialized
     * credentials unreadable by jsonDeserialize.
     */
    private static final String FIELD_CLIENT_ID = "ClientId";
    private static final String FIELD_REDIRECT_URL = "RedirectUrl";
    private static final String FIELD_APPLICATION_NAME = "ApplicationName";
    private static final String FIELD_CLIENT_SECRET = "ClientSecret";

    private static final String FIELD_CLIENT_AUTHENTICATION = "ClientAuthenticationType";

    private static final String TAG = "seidms_BaseCredential";

    private String mClientId;
    private String mRedirectUrl;
    private String mApplicationName;
    private String mClientSecret;
    private String mClientAuthenticationType;


    public BaseCredential(String clientId, String redirectUrl, String applicationName, String clientSecret, String clientAuthenticationType) {
        mClientId = clientId;
        mRedirectUrl = redirectUrl;
        mApplicationName = applicationName;
        mClientSecret = clientSecret;
        mClientAuthenticationType = clientAuthenticationType;
        Log.v(TAG, new StringBuilder("mRedirectUrl: ").append(mRedirectUrl).toString());
    }

    /**
     * Defaults the client authentication type to client_secret_post.
     */
    public BaseCredential(String clientId, String redirectUrl, String applicationName, String clientSecret) {
        this(clientId, redirectUrl, applicationName, clientSecret, "client_secret_post");
    }

    public String getClientId() {
        return mClientId;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public String getClientAuthenticationType() {
        return mClientAuthenticationType;
    }
    /**
     * ClientId, RedirectUrl, ApplicationName and ClientAuthenticationType are required, so
     * getString throws JSONException if any is missing. ClientSecret is optional and stays null
     * when absent.
     */
    public static BaseCredential jsonDeserialize(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        String clientId = jsonObject.getString(FIELD_CLIENT_ID);
        String redirectUrl = jsonObject.getString(FIELD_REDIRECT_URL);
        String applicationName = jsonObject.getString(FIELD_APPLICATION_NAME);
        String clientSecret = null;
        if (jsonObject.has(FIELD_CLIENT_SECRET)) {
            clientSecret = jsonObject.getString(FIELD_CLIENT_SECRET);
        }

        String clientAuthenticationType = jsonObject.getString(FIELD_CLIENT_AUTHENTICATION);
        return new BaseCredential(clientId, redirectUrl, applicationName, clientSecret, clientAuthenticationType);
    }

    public JSONObject jsonSerialize() {
        JSONObject res = new JSONObject();

        try {
            res.put(FIELD_CLIENT_ID, mClientId);
            res.put(FIELD_REDIRECT_URL, mRedirectUrl);
            res.put(FIELD_APPLICATION_NAME, mApplicationName);
            // org.json's put removes the key when the value is null, so a null secret is omitted
            // and reads back as null through the has() check in jsonDeserialize.
            res.put(FIELD_CLIENT_SECRET, mClientSecret);
            res.put(FIELD_CLIENT_AUTHENTICATION, mClientAuthenticationType);

        } catch (JSONException e) {
            // The checked JSONException is wrapped, so jsonSerialize declares no exceptions.
            throw new IllegalStateException("Unable to serialize client credential", e);
        }

        return res;
    }

}
