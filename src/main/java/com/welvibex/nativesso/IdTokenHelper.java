/*
 * Reads user attributes from an ID token by Base64url-decoding its second dot-separated segment,
 * the JWT payload, and parsing it as JSON. The name and email getters go through
 * decodeCustomAttributesFromIDToken, which takes the custom_attributes object from that payload.
 * getFederatedId decodes the payload itself so it can also fall back to a top-level claim.
 */
package com.welvibex.nativesso;

import android.util.Base64;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Get user information from Id_Token.
 */
public class IdTokenHelper {
    private static final String customAttributesKey = "custom_attributes";

    /**
     * Returns the email attribute from custom_attributes, not a name field.
     */
    public static String getDisplayName(String idToken) throws JSONException {
        String result;
        result = decodeCustomAttributesFromIDToken(idToken).getString("email");
        return result;
    }

    public static String getFirstNameFrom(String idToken) throws JSONException {
        String result = null;
        result = decodeCustomAttributesFromIDToken(idToken).getString("firstName");
        return result;
    }

    /**
     * Joins the two attributes with one space; e.g. firstName "X" and lastName "Y" give "X Y".
     * Either attribute missing throws JSONException.
     */
    public static String getFullName(String idToken) throws JSONException {
        String result;
        JSONObject customAttributesJson = decodeCustomAttributesFromIDToken(idToken);
        String firstName = customAttributesJson.getString("firstName");
        String lastName = customAttributesJson.getString("lastName");
        result = firstName + " " + lastName;
        return result;
    }

    public static String getFederatedId(String idToken) throws JSONException {
        String federatedId = null;
        // A token with fewer than two segments makes pieces[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] pieces = idToken.split("\\.");
        String rawPayload = new String(Base64.decode(pieces[1], Base64.URL_SAFE));
        JSONObject payloadObject = new JSONObject(rawPayload);
        // custom_attributes is required even for the top-level fallback; getJSONObject throws
        // JSONException if it is missing.
        JSONObject customAttributesObjects = payloadObject.getJSONObject(customAttributesKey);
        // Lookup order: custom_attributes.federatedId, then custom_attributes.FederatedId, then
        // the top-level FederatedId claim; if none exist the result is null.
        if(customAttributesObjects.has("federatedId")) {
            federatedId = customAttributesObjects.getString("federatedId");
        }else if(customAttributesObjects.has("FederatedId")){
            federatedId = customAttributesObjects.getString("FederatedId");
        }else if(payloadObject.has("FederatedId")) {
            federatedId = payloadObject.getString("FederatedId");
        }else {
            federatedId = null;
        }
        return federatedId;
    }

    public static JSONObject decodeCustomAttributesFromIDToken(String idToken) throws JSONException {
        JSONObject jsonObject = decodeIDToken(idToken);
        return jsonObject.getJSONObject(customAttributesKey);
    }

    @SneakyThrows
    public static JSONObject decodeIDToken(String idToken) {
        String idTokenJsonString;
        if (idToken != null) {
            String pieces[] = idToken.split("\\.");
            // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use.
            idTokenJsonString = new String(Base64.decode(pieces[1], Base64.URL_SAFE));
        } else {
            idTokenJsonString = "";
        }

        return new JSONObject(idTokenJsonString);
    }

}
