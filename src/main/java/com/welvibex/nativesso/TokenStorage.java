package com.welvibex.nativesso;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds clientId to token pairs in insertion order, so "first stored" means the earliest key
 * added. Putting an existing key again replaces its value but keeps its position.
 */
public class TokenStorage {

    /**
     * Map <String, String> where the key is the clientId and the value is the value of the accessToken
     */
    private Map<String, String> mTokensMap;

    /**
     * Constructor
     */
    public TokenStorage() {
        // LinkedHashMap keeps insertion order, which getFirstStoredClientId and
        // getFirstStoredAccessToken depend on.
        mTokensMap = new LinkedHashMap<>();
    }

    /**
     * @param tokenItemMap Map <String, String> where the key is the clientId and the value is the value of the accessToken
     */
    private TokenStorage(@NonNull Map<String, String> tokenItemMap) {
        mTokensMap = tokenItemMap;
    }

    /**
     * Creates a new {@code TokenStorage} from a serialized JSON Representation
     *
     * @param jsonString Serialized JSON representation of {@code TokenStorage}
     * @return Deserialized {@code TokenStorage}
     * @throws JSONException if the string is not valid JSON
     */
    public static TokenStorage jsonDeserialize(String jsonString) throws JSONException {
        // A null string gives an empty storage. Calling getFirstStored* on it then throws
        // NoSuchElementException.
        if (jsonString == null) {
            return new TokenStorage();
        }
        JSONObject objectJson = new JSONObject(jsonString);
        Map<String, String> localMap = new LinkedHashMap<>();
        Iterator<String> iterator = objectJson.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                // Values must be JSON strings. Any other JSON type fails the cast with
                // ClassCastException, which the catch below does not handle.
                localMap.put(key, (String) objectJson.get(key));
            } catch (JSONException e) {
                Arrays.toString(e.getStackTrace());
            }
        }
        return new TokenStorage(localMap);
    }

    /**
     * Add a clientId to the current {@code mTokensMap}
     *
     * @param clientId the client id used as key
     * @param accessToken the access token of the client
     */
    public void addToken(@NonNull String clientId, @NonNull String accessToken) {
        mTokensMap.put(clientId, accessToken);
    }

    /**
     * It gets the first stored AccessToken, the default one
     *
     * @return The first stored AccessToken
     */
    @NonNull
    public String getFirstStoredAccessToken() {
        // On an empty map next() throws NoSuchElementException, so callers need at least one
        // stored entry.
        Map.Entry<String, String> entry = mTokensMap.entrySet().iterator().next();
        return entry.getValue();
    }

    /**
     * It gets the first stored ClientId, the default one
     *
     * @return The first stored ClientId
     */
    @NonNull
    public String getFirstStoredClientId() {
        Map.Entry<String, String> entry = mTokensMap.entrySet().iterator().next();
        return entry.getKey();
    }

    /**
     * @return Map <String, String> where the key is the clientId and the value is the value of the accessToken
     */
    @NonNull
    public Map<String, String> getTokensMap() {
        // Returns the live map, not a copy. Entries put through it, such as the client credentials
        // entry, become part of this storage and of its serialized form.
        return mTokensMap;
    }

    /**
     * Creates a JSON representation of the {@code TokenStorage}
     *
     * @return JSON representation of the {@code TokenStorage}
     */
    @NonNull
    public JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        for (String key : mTokensMap.keySet()) {
            try {
                json.put(key, mTokensMap.get(key));
            } catch (JSONException e) {
                // JSONObject.put fails only for a null key or a non-finite number, and both keys
                // and values here are strings.
                throw new IllegalStateException("JSONException thrown in violation of contract", e);
            }
        }
        return json;
    }

    /**
     * Converts the {@code TokenStorage} into a string representation
     *
     * @return JSON Stringified representation of the {@code TokenStorage}
     */
    @NonNull
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    /**
     * Removes a client from the {@code tokensMap} by the {@code clientId}
     *
     * @param clientId the client id to remove
     */
    public void removeToken(@NonNull String clientId) {
        mTokensMap.remove(clientId);
    }

    @NonNull
    @Override
    public String toString() {
        return "TokenStorage{" +
                "TokensMap=" + mTokensMap +
                '}';
    }
}
