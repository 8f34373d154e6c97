/*
 * Covers alarm rules in demo mode, from the group detail's alarm list down to the demo backend.
 * startDemo sets up the demo provider and preferences and starts one SpiceManager per test, and
 * stop() ends it. run() executes any request on that manager and blocks until its success callback
 * fires, so tests can fetch groups, create rules and read events inline. The tests create a
 * threshold rule through the screens, edit and delete rules, check a threshold view's starting
 * value, and raise and clear a rule event through DemoApiProvider.answer.
 */
package com.fenvozo.smartlink.ui.rule;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.group.ChannelAndTriggerType;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.SensorThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.network.ServerSettings;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.api.RuleApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.ui.alarm.AlarmActivity;
import com.fenvozo.smartlink.ui.group.GroupDetailActivity;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiCallback;
import app.rule.view.InstantThresholdView;
import app.api.SpiceManager;
import app.data.AppPreferences;
import demo.DemoApiProvider;

/** Alarm rules in demo mode, from the group detail's alarm list to the demo backend. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpiceManager manager;

    @Before
    public void startDemo() {
        // Runs before every test, so each test starts with a new DemoApiProvider instance and demo
        // mode on.
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        SpiceServices.bind(app);
        // One manager shared by all run() calls in a test, started here and stopped after the
        // test.
        manager = new SpiceManager(DwhSpiceService.class);
        manager.start(app);
    }

    @After
    public void stop() {
        manager.stop();
    }

    /**
     * The request is wrapped in a raw CachedSpiceRequest with a null key, so the result is cast
     * back to T without a type check.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T run(SpiceRequest<T> request) throws InterruptedException {
        // A one-element array lets the callback hand its response to this thread.
        final Object[] result = new Object[1];
        manager.execute(new CachedSpiceRequest(request, null, 0L), new ApiCallback<T>(app) {
            @Override
            public void onSuccess(T response) {
                result[0] = response;
            }
        });
        // Blocks until onSuccess has stored a response. Only the success callback is overridden.
        waitFor(() -> result[0] != null);
        return (T) result[0];
    }

    private AlarmActivity openAlarms(Intent intent, int rules) throws InterruptedException {
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        // Waits until the adapter holds exactly the expected number of rules, since they load
        // after the activity starts.
        waitFor(() -> alarms.adapter.getCount() == rules);
        return alarms;
    }

    private RuleEditActivity openRule(Group group, String ruleId) {
        // Passes the group and the rule found in it by id. With an unknown id, findRule gives what
        // the last deletion test checks for.
        Intent intent = new Intent(app, RuleEditActivity.class).putExtra("group", group).putExtra("rule", group.findRule(ruleId));
        return Robolectric.buildActivity(RuleEditActivity.class, intent).setup().get();
    }

    @Test
    public void thresholdRuleCreatedOnAChannelIsListedOnTheGroup() throws Exception {
        // The detail screen is opened with a group fetched fresh from the demo backend under
        // "argGroup".
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(app, GroupDetailActivity.class).putExtra("argGroup", run(new GroupApi.GetGroupRequest("dining")))).setup().get();
        detail.findViewById(R.id.add_rule_action).performClick();
        // This intent is kept and reused to reopen the alarm list after the rule is saved.
        Intent alarmsOfTheGroup = shadowOf(detail).getNextStartedActivity();
        // The dining group starts with two rules here and should have three after the save.
        AlarmActivity alarms = openAlarms(alarmsOfTheGroup, 2);
        alarms.findViewById(R.id.new_rule_action).performClick();
        RuleCreateActivity form = Robolectric.buildActivity(RuleCreateActivity.class,
                shadowOf(alarms).getNextStartedActivity()).setup().get();

        // The loop does not break, so the last channel whose trigger type is a sensor threshold is
        // the one selected.
        Spinner channels = form.findViewById(R.id.event_view);
        for (int i = 0; i < channels.getCount(); i++) {
            if (((ChannelAndTriggerType) channels.getItemAtPosition(i)).getTriggerType() == TriggerType.SENSOR_THRESHOLD_TRIGGER) {
                channels.setSelection(i);
            }
        }
        // Idling lets the selection's posted callbacks update the form before the below-threshold
        // option is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.rule_form_analog_event_below).performClick();
        // The threshold shown for a new below rule on this channel is 5°C.
        assertEquals("5°C", ((TextView) form.findViewById(R.id.rule_form_analog_threshold)).getText().toString());
        form.findViewById(R.id.rule_form_save).performClick();
        // Saving finishes the form only after the request completes, so the test waits for it.
        waitFor(form::isFinishing);

        // The kept intent is opened again and now expects three rules.
        AlarmActivity again = openAlarms(alarmsOfTheGroup, 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < again.adapter.getCount(); i++) {
            rows.add(((TextView) again.adapter.getView(i, null, null).findViewById(R.id.alarm_rule_description)).getText().toString());
        }
        // The whole list of descriptions is the assertion message, so a failure shows what was
        // listed.
        assertTrue(rows.toString(), rows.contains("Dining room: alarm when the temperature on Room temperature is at or below 5°C for 60 min"));
    }

    @Test
    public void editedThresholdIsShownAfterReopening() throws Exception {
        RuleEditActivity edit = openRule(run(new GroupApi.GetGroupRequest("dining")), "diningHot");
        // One press of plus changes the stored threshold, which reads 31°C after a fresh group
        // fetch.
        edit.findViewById(R.id.rule_form_analog_seekbar_plus).performClick();
        edit.findViewById(R.id.rule_form_save).performClick();
        waitFor(edit::isFinishing);

        RuleEditActivity reopened = openRule(run(new GroupApi.GetGroupRequest("dining")), "diningHot");
        // The rule is reopened from a group fetched again after the save, so the value comes from
        // the backend rather than the edited screen.
        assertEquals("31°C", ((TextView) reopened.findViewById(R.id.rule_form_analog_threshold)).getText().toString());
    }

    @Test
    public void ruleCreatedByTheUserCanBeDeleted() throws Exception {
        // The rule is created through the API on channel "0_8_1", and the id the backend assigns
        // is used afterwards.
        Rule created = run(new RuleApi.CreateRuleRequest(new Rule(new SensorThresholdTrigger("dining",
                run(new GroupApi.GetGroupRequest("dining")).findChannel("0_8_1")))));
        RuleEditActivity edit = openRule(run(new GroupApi.GetGroupRequest("dining")), created.getRuleId());
        // Deleting asks for confirmation. The positive button confirms it.
        edit.findViewById(R.id.rule_form_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);

        // After deletion, a fresh fetch of the group no longer finds the rule.
        assertNull(run(new GroupApi.GetGroupRequest("dining")).findRule(created.getRuleId()));
    }

    @Test
    public void wirelessThresholdStartsAtFiveDegreesAboveZero() throws Exception {
        // The view is built directly with the application context, without any activity.
        InstantThresholdView view = new InstantThresholdView(app);
        view.createTrigger("dining", run(new GroupApi.GetGroupRequest("dining")).findChannel("0_8_1"));
        assertEquals(5, view.getTrigger().threshold);
    }

    private boolean hasActiveEvent(String ruleId) throws Exception {
        // True only if some last active event is a TriggerEvent carrying the given rule id.
        for (Event event : run(new EventsApi.LastActiveEventsRequest("dining")).getEvents()) {
            if (event instanceof TriggerEvent && ruleId.equals(((TriggerEvent) event).getRuleId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void demoTriggerRaisesTheRuleEventAndSolveClearsIt() throws Exception {
        // Minimal rule JSON naming the "diningHot" rule and its trigger on "dining"/"0_8_1", sent
        // to both demo endpoints.
        String rule = "{\"id\":\"diningHot\",\"trigger\":{\"type\":\"SensorThresholdTrigger\",\"groupId\":\"dining\",\"meterId\":\"0_8_1\"}}";
        // The demo endpoints live under the configured DWH URL, followed by "/demomode/rules/".
        String base = ServerSettings.get(app, ServerSettings.DWH_URL) + "/demomode/rules/";
        assertFalse(hasActiveEvent("diningHot"));

        // answer() is called directly with an OkHttp request, so the demo provider handles the
        // trigger call without going through the network services.
        DemoApiProvider.getInstance(app).answer(new Request.Builder().url(base + "trigger/")
                .post(RequestBody.create(MediaType.parse("application/json"), rule)).build());
        // Triggering must both produce an active event for the rule and mark the rule itself
        // active.
        assertTrue(hasActiveEvent("diningHot"));
        assertTrue(run(new GroupApi.GetGroupRequest("dining")).findRule("diningHot").isActive());

        // The same rule body sent to the solve endpoint must remove the active event.
        DemoApiProvider.getInstance(app).answer(new Request.Builder().url(base + "solve/")
                .post(RequestBody.create(MediaType.parse("application/json"), rule)).build());
        assertFalse(hasActiveEvent("diningHot"));
    }
}
