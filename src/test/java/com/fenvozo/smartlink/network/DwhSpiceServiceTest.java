/*
 * Runs real DWH request classes through a SpiceManager on DwhSpiceService. The answers come either
 * from demo mode, backed by seeded data, or from a local DwhStandInServer. Preferences such as the
 * demo flag and the DWH URL, and the signed-in account, are set before startManager, because the
 * services are created when they are bound. The run helper holds the test by idling the main
 * looper until a callback stores a result. Within one test, demo requests that change data affect
 * the answers to the requests that follow.
 */
package com.fenvozo.smartlink.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.auth.AuthenticatorAccountManager;
import com.fenvozo.smartlink.auth.SsoTestAccounts;
import com.fenvozo.smartlink.model.group.ElCommand;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.model.group.LampStatus;
import com.fenvozo.smartlink.model.group.Operation;
import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.StatusChangedTrigger;
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.api.OperateApi;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.stubs.DwhStandInServer;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.ApiCallback;
import app.api.SpiceManager;
import app.data.AppPreferences;
import retrofit.RetrofitError;

/** The DWH requests as the app runs them: a SpiceManager on DwhSpiceService, answered by the demo or a server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticatorAccountManager.class)
public class DwhSpiceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh by startManager in every test and stopped in tearDown.
     */
    private SpiceManager manager;
    private DwhStandInServer server;

    private void startManager() {
        // The services are bound before the manager starts, so its bindService finds a service to
        // run requests on.
        SpiceServices.bind(app);
        manager = new SpiceManager(DwhSpiceService.class);
        manager.start(app);
    }

    @After
    public void tearDown() {
        manager.stop();
        if (server != null) {
            server.stop();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object run(SpiceRequest request) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back its result. Null means no
        // answer yet, so a null success is stored as a "no content" marker to end the wait.
        final Object[] result = new Object[1];
        manager.execute(new CachedSpiceRequest(request, null, 0L), new ApiCallback<Object>(app) {
            @Override
            public void onSuccess(Object response) {
                result[0] = response == null ? "no content" : response;
            }

            @Override
            public void onFailure(SpiceException e) {
                result[0] = e;
            }
        });
        // Up to 1500 rounds of idling the main looper, which delivers the callbacks, and then
        // sleeping 10 ms, so about 15 s at most. If no callback arrives, the method returns null.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    private void startDemo() {
        AppPreferences.setDemoMode(app, true);
        // written by AppPreferences.saveSettings once the contracts are loaded, before the groups
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        startManager();
    }

    @Test
    public void demoGroupsAreTheSeededOnes() throws Exception {
        startDemo();
        Groups groups = (Groups) run(new GroupApi.GetGroupsRequest());
        // The demo seeds three groups.
        assertEquals(3, groups.getGroups().size());
    }

    @Test
    public void demoOperateCommandAndRuleCreateChangeTheNextAnswers() throws Exception {
        startDemo();
        // The three changing requests run one after another, and the group reads below see their
        // effects.
        run(new OperateApi.OperateRequest("0_3_1", Operation.OPEN));
        run(new ElCommandApi.SendElCommandRequest("el_1", ElCommand.SWITCH_OFF));
        run(new RuleApi.CreateRuleRequest(new Rule(new StatusChangedTrigger("kitchen", "0_2_1"))));

        assertEquals(ChannelState.OPEN, ((Group) run(new GroupApi.GetGroupRequest("dining"))).findChannel("0_3_1").getEffectiveState());
        assertEquals(LampStatus.LampStatusEnum.OFF,
                ((Group) run(new GroupApi.GetGroupRequest("lights"))).findChannel("el_1").getElLampStatus().getLampStatus());
        // The kitchen now has the created rule on top of its seeded rules, four in all.
        assertEquals(4, ((Group) run(new GroupApi.GetGroupRequest("kitchen"))).getRules().size());
    }

    @Test
    public void demoUnservedUrlEndsInTheFailureCallback() throws Exception {
        startDemo();
        // The demo does not serve the user URL. The failure callback receives a NetworkException
        // that wraps a RetrofitError with status 404.
        Object result = run(new UserApi.GetUserRequest(false));
        assertTrue(result instanceof NetworkException);
        assertEquals(404, ((RetrofitError) ((NetworkException) result).getCause()).getResponse().getStatus());
    }

    @Test
    public void signedInRequestsCarryTheTokenToTheServer() throws Exception {
        // The port the server actually listens on is read back through port() to build the URL.
        server = new DwhStandInServer(0).start();
        // The URL is written before startManager, because the service reads the server settings
        // when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerSettings.DWH_URL, "http://localhost:" + server.port() + "/dwh").commit();
        // The sign-in happens before the manager starts, so every request runs with the account
        // already present.
        SsoTestAccounts.signIn(app, "token-1");
        startManager();
        Groups groups = (Groups) run(new GroupApi.GetGroupsRequest());
        assertEquals("office", groups.getGroups().get(0).getGroupId());
    }
}
