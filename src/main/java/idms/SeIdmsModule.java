package idms;

import android.app.Activity;
import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.ServerSettings;
import com.welvibex.nativesso.ClientCredential;
import com.welvibex.nativesso.NativeSSO;

import app.module.BaseModule;
import app.module.ModuleActivation;
import timing.Timestamp;

/**
 * The SE IDMS sign-in module: reads raw "seidms_module_info", registers with the module manager
 * and holds the NativeSSO client of this app. The identity server is found through its discovery
 * URL, a setting (ServerSettings.IDENTITY_DISCOVERY_URL).
 */
public class SeIdmsModule extends BaseModule {

    /**
     * Set at the end of each construction, so it points to the latest module and stays null before
     * any.
     */
    public static SeIdmsModule instance;

    public NativeSSO nativeSSO;
    /** When the last sign-in flow was launched. */
    public Timestamp authStartTime;

    public SeIdmsModule(Context context) {
        super(context, "seidms");
        // Read once here; a later change to the setting takes effect only with a new module.
        String discoveryUrl = ServerSettings.get(context, ServerSettings.IDENTITY_DISCOVERY_URL);
        // The redirect URI is the resource scheme plus ":/oauth2redirect", e.g. "myapp" gives
        // "myapp:/oauth2redirect".
        ClientCredential credential = new ClientCredential(
                context.getString(R.string.seidms_client_id),
                context.getString(R.string.seidms_redirect_scheme) + ":/oauth2redirect",
                discoveryUrl,
                context.getString(R.string.seidms_application_name),
                null,
                context.getResources().getInteger(R.integer.seidms_environment));
        nativeSSO = new NativeSSO(context, credential);
        // Marked activated before the instance is published.
        activation = ModuleActivation.ACTIVATED;
        instance = this;
    }

    public void logout(Activity activity, int requestCode, int customTabColor) {
        nativeSSO.logout(activity, requestCode, customTabColor);
    }
}
