/*
 * Tests weekly scheduling in demo mode, reached the way a user would. The @Before method goes from
 * the landing demo button to the group list. From there the helpers chain: diningRow finds the
 * row, openDiningDetail opens its detail, openScheduling opens its schedule, and editRule and
 * saveRule open and close the rule editor. Robolectric only records started activities, so each
 * helper builds the next activity from the recorded intent and passes results back with
 * receiveResult. texts and shownIn flatten the visible texts of a view tree into one string for
 * compact assertions. The last test opens the schedule screen with no group and checks the rules
 * it returns.
 */
package com.fenvozo.smartlink.ui.scheduling;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.ui.group.GroupDetailActivity;
import com.fenvozo.smartlink.ui.group.GroupDetailFragment;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.group.GroupView;
import com.fenvozo.smartlink.ui.landing.LandingActivity;

import app.data.AppPreferences;
import demo.DemoApiProvider;
import scheduling.rules.SchedulingRulesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Weekly scheduling in demo mode: the dining room's schedule reached from its group detail, and a rule list handed back without a group. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can later take the group list through stop and restart.
     */
    private ActivityController<GroupListActivity> lists;
    /**
     * The group list activity shared by the helpers that find rows and read started intents.
     */
    private GroupListActivity list;

    @Before
    public void openGroupList() throws Exception {
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        // the rate the group list saves from the contract settings: the demo's groups answer reads it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        SpiceServices.bind(app);
        // The group list is reached through the landing screen's demo button, so it is built from
        // the intent that button started.
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.demo_button).performClick();
        lists = Robolectric.buildActivity(GroupListActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        list = lists.get();
        RecyclerView groups = list.findViewById(R.id.groups_view);
        // Waits for more than two rows in the list before any test runs.
        waitFor(() -> groups.getChildCount() > 2);
    }

    private static void texts(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so an empty label adds nothing to the joined string.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited in order, so the list follows on-screen tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String shownIn(View view) {
        // Texts are joined with "|". For example, visible texts "Every day" and "08:00" give
        // "Every day|08:00".
        List<String> shown = new ArrayList<>();
        texts(view, shown);
        return String.join("|", shown);
    }

    private GroupView diningRow() {
        RecyclerView groups = list.findViewById(R.id.groups_view);
        // The search starts at the second child, so the first child is never checked. Only rows
        // currently attached to the RecyclerView are searched.
        for (int i = 1; i < groups.getChildCount(); i++) {
            GroupView row = groups.getChildAt(i).findViewById(R.id.group_view);
            // The first row whose label equals "Dining room" is returned.
            if (row.getLabel().equals("Dining room")) return row;
        }
        // Fails the test if no attached row has that label.
        throw new AssertionError("no Dining room row");
    }

    private GroupDetailFragment openDiningDetail() throws InterruptedException {
        // Clicking the row's top view starts the detail screen, which is built from the intent the
        // list recorded.
        diningRow().topView.performClick();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        GroupDetailFragment fragment = (GroupDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.group_detail_fragment);
        // Waits until the fragment has its group and the scheduling card is visible, so the
        // scheduling layout can be clicked.
        waitFor(() -> fragment.group != null && fragment.schedulingCard.getVisibility() == View.VISIBLE);
        return fragment;
    }

    /** The schedule screen as the group detail opens it, once its scheduling is fetched. */
    private SchedulingActivity openScheduling() throws InterruptedException {
        GroupDetailFragment detail = openDiningDetail();
        detail.schedulingLayout.performClick();
        // The intent is popped here and its target checked before the schedule screen is built
        // from it.
        Intent next = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(SchedulingActivity.class.getName(), next.getComponent().getClassName());
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class, next).setup().get();
        // The schedule screen is returned once its fragment has fetched the scheduling.
        waitFor(() -> ((SchedulingFragment) scheduling.dialogFragment).scheduling != null);
        return scheduling;
    }

    /** Starts the rule editor that the schedule screen asked for, once the given view is clicked. */
    private SchedulingRulesFragment editRule(SchedulingActivity scheduling, View opener) throws InterruptedException {
        opener.performClick();
        // The request is only peeked, not removed, so saveRule can later pop the same request and
        // answer it.
        ShadowActivity.IntentForResult request = shadowOf(scheduling).peekNextStartedActivityForResult();
        assertEquals(SchedulingRuleActivity.class.getName(), request.intent.getComponent().getClassName());
        SchedulingRuleActivity editor = Robolectric.buildActivity(SchedulingRuleActivity.class, request.intent).setup().get();
        SchedulingRulesFragment fragment = (SchedulingRulesFragment) editor.dialogFragment;
        // Waits until there is one slot row per entry in the rule's hours.
        waitFor(() -> fragment.recyclerView.getChildCount() == fragment.rule.getHours().size());
        return fragment;
    }

    /** Saves the edited rule and hands its result back to the schedule screen. */
    private void saveRule(SchedulingActivity scheduling, SchedulingRulesFragment rule) throws InterruptedException {
        Activity editor = rule.getActivity();
        // Saving through the menu item finishes the editor at once, as the next check requires.
        shadowOf(editor).clickMenuItem(R.id.save_action);
        assertTrue(editor.isFinishing());
        // Pops the request that editRule peeked, so the result goes back with the intent that
        // started the editor.
        ShadowActivity.IntentForResult request = shadowOf(scheduling).getNextStartedActivityForResult();
        // The editor's result code and data are handed to the schedule screen as if the editor had
        // returned normally.
        shadowOf(scheduling).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Idling runs the work the result posted, so the rule list is updated before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View slotRow(SchedulingRulesFragment rule, int index) {
        // The index counts attached child views of the slot list, starting from 0.
        return rule.recyclerView.getChildAt(index);
    }

    private static void pickTime(View row, int viewId, int hour, int minute) {
        row.findViewById(viewId).performClick();
        // The click opens a TimePickerDialog, which is the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the time, and the positive button confirms it.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen time reach the row's text before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveSchedule(SchedulingActivity scheduling) throws InterruptedException {
        shadowOf(scheduling).clickMenuItem(R.id.save_action);
        // Waits rather than asserts, because the schedule screen may finish later than the click.
        waitFor(scheduling::isFinishing);
    }

    @Test
    public void aNewEveryDayRuleIsSavedAndShownOnTheGroup() throws Exception {
        SchedulingActivity scheduling = openScheduling();
        RecyclerView rules = scheduling.findViewById(R.id.scheduling_rules_list);
        // the seeded Monday to Saturday rule is deleted from its menu, so the new rule is the only one
        rules.getChildAt(0).findViewById(R.id.scheduling_menu_item).performClick();
        // The popup opened by the row's menu button is read back from ShadowPopupMenu.
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The menu listener is called directly with the delete item, which removes the seeded
        // rule.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.scheduling_delete));

        SchedulingRulesFragment rule = editRule(scheduling, scheduling.findViewById(R.id.new_scheduling_rule_action));
        // All seven day toggles, Monday to Sunday.
        for (int id : new int[] {R.id.scheduling_rule_monday, R.id.scheduling_rule_tuesday, R.id.scheduling_rule_wednesday,
                R.id.scheduling_rule_thursday, R.id.scheduling_rule_friday, R.id.scheduling_rule_saturday, R.id.scheduling_rule_sunday}) {
            ToggleButton day = rule.getView().findViewById(id);
            // Only unchecked days are clicked, because clicking a checked toggle would uncheck it.
            if (!day.isChecked()) day.performClick();
        }
        // Row 0 is the new rule's only slot. It is set to start at 6:30 and stop at 21:15.
        pickTime(slotRow(rule, 0), R.id.scheduling_rule_time_slot_start, 6, 30);
        pickTime(slotRow(rule, 0), R.id.scheduling_rule_time_slot_stop, 21, 15);
        // The slot shows the start time zero-padded, as "06:30".
        assertEquals("06:30", ((TextView) slotRow(rule, 0).findViewById(R.id.scheduling_rule_time_slot_start)).getText().toString());
        saveRule(scheduling, rule);
        // With all seven days chosen and the seeded rule deleted, the list shows only "Every day".
        assertEquals("Every day", shownIn(rules));
        saveSchedule(scheduling);

        // The schedule is opened again from the group detail, so what is checked comes from the
        // saved data.
        SchedulingActivity reopened = openScheduling();
        RecyclerView shown = reopened.findViewById(R.id.scheduling_rules_list);
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals("Every day", shownIn(shown));
        // The view's eventItems print without zero-padding: 6:30 stays "6:30", while 5:00 would
        // print as "5:0".
        assertEquals("[[6:30->21:15]]", ((SchedulingRuleView) shown.getChildAt(0).findViewById(R.id.scheduling_rules_widget)).eventItems.toString());

        // every day, so today's bar holds the slot; the group's next action is one of its two ends
        GroupDetailFragment detail = openDiningDetail();
        // The detail's schedule bar is polled until it holds the same slot as the saved rule.
        waitFor(() -> String.valueOf(detail.schedulingRulesView.eventItems).equals("[[6:30->21:15]]"));
        // The group list is taken through pause, stop, restart and resume, so its rows show again
        // after the detail was opened.
        lists.pause().stop().restart().resume();
        // The dining row must mention a next action at either 06:30 or 21:15.
        waitFor(() -> shownIn(diningRow()).matches(".*at (06:30|21:15).*"));
    }

    @Test
    public void aDeletedSlotIsGoneOnceSaved() throws Exception {
        SchedulingActivity scheduling = openScheduling();
        RecyclerView rules = scheduling.findViewById(R.id.scheduling_rules_list);
        // the seeded rule's one slot, 08:00 to 23:00, can't be deleted until a second slot is added
        SchedulingRulesFragment rule = editRule(scheduling, rules.getChildAt(0).findViewById(R.id.scheduling_rules_day_item));
        // The seeded slot's delete control shows no text while it is the only slot.
        assertEquals("", ((TextView) slotRow(rule, 0).findViewById(R.id.scheduling_rule_time_slot_delete)).getText().toString());
        // A second slot is added from the editor's new-rule action, and its row is waited for.
        rule.getActivity().findViewById(R.id.new_scheduling_rule_action).performClick();
        waitFor(() -> rule.recyclerView.getChildCount() == 2);
        // The new second slot is set to 5:00–6:00 before the first slot is deleted.
        pickTime(slotRow(rule, 1), R.id.scheduling_rule_time_slot_start, 5, 0);
        pickTime(slotRow(rule, 1), R.id.scheduling_rule_time_slot_stop, 6, 0);

        // Deleting the first slot moves the 5:00 slot to row 0.
        slotRow(rule, 0).findViewById(R.id.scheduling_rule_time_slot_delete).performClick();
        waitFor(() -> rule.recyclerView.getChildCount() == 1);
        // Row 0 now shows the remaining slot's start, "05:00".
        assertEquals("05:00", ((TextView) slotRow(rule, 0).findViewById(R.id.scheduling_rule_time_slot_start)).getText().toString());
        saveRule(scheduling, rule);
        saveSchedule(scheduling);

        RecyclerView shown = openScheduling().findViewById(R.id.scheduling_rules_list);
        waitFor(() -> shown.getChildCount() == 1);
        // After saving and reopening, only the 5:00–6:00 slot remains, printed unpadded as
        // "5:0->6:0".
        assertEquals("[[5:0->6:0]]", ((SchedulingRuleView) shown.getChildAt(0).findViewById(R.id.scheduling_rules_widget)).eventItems.toString());
    }

    @Test
    public void withoutAGroupTheRulesAreHandedBackUnsaved() throws Exception {
        // Started with an empty rule list under "sqdhuiqfh" and no group, so nothing is fetched or
        // saved to a group.
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class,
                new Intent(app, SchedulingActivity.class).putExtra("sqdhuiqfh", new ArrayList<SchedulingRule>())).setup().get();
        RecyclerView rules = scheduling.findViewById(R.id.scheduling_rules_list);
        // The only child is the empty-schedule message.
        waitFor(() -> rules.getChildCount() == 1);
        assertEquals(app.getString(R.string.rule_empty_scheduling_message), shownIn(rules));
        SchedulingRulesFragment rule = editRule(scheduling, scheduling.findViewById(R.id.new_scheduling_rule_action));
        // no group, so no channel: the slot reads as the rule's active period
        assertEquals(app.getString(R.string.rule_scheduling_active_from),
                ((TextView) slotRow(rule, 0).findViewById(R.id.scheduling_rule_time_slot_start_label)).getText().toString());
        saveRule(scheduling, rule);

        // With no group, saving finishes the screen at once instead of waiting for a request.
        shadowOf(scheduling).clickMenuItem(R.id.save_action);
        assertTrue(scheduling.isFinishing());
        // The rules are returned to the caller in the result intent, under the same "sqdhuiqfh"
        // key, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(scheduling).getResultCode());
        // The handed-back list holds exactly one rule, the one added in the editor.
        List<?> handedBack = (List<?>) shadowOf(scheduling).getResultIntent().getSerializableExtra("sqdhuiqfh");
        // The new rule's slot was left as it was, and comes back as 8:00 to 18:00.
        assertEquals("[[8:0->18:0]]", ((SchedulingRule) handedBack.get(0)).getHours().toString());
        assertEquals(1, handedBack.size());
    }
}
