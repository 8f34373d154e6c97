package credentials;

import com.welvibex.nativesso.BaseCredential;

/**
 * The SSO SDK's own OAuth client, signed in silently beside the app's client after each login:
 * one credential for each environment (Environments.ENV_DEV .. ENV_PROD), never null.
 */
public final class SdkCredentials {

    /** The environment chosen last through {@link #applyEnvironment(int)}. */
    public static int environment;

    private static final String[] CLIENT_IDS = {"seidms_sdk_dev", "seidms_sdk_uat", "seidms_sdk_preprod", "seidms_sdk"};

    private SdkCredentials() {
    }

    public static BaseCredential forEnvironment(int environment) {
        // The index is clamped to the table, e.g. -1 gives "seidms_sdk_dev" and 7 gives
        // "seidms_sdk", so no environment value throws.
        String clientId = CLIENT_IDS[Math.max(0, Math.min(environment, CLIENT_IDS.length - 1))];
        return new BaseCredential(clientId, "com.se.module.seidms.sdk:/oauth2redirect", "seidmssdk", null);
    }

    /**
     * Only records the value; forEnvironment uses its own argument.
     */
    public static void applyEnvironment(int environment) {
        SdkCredentials.environment = environment;
    }
}
