/*
 * Walks a reference period through create, edit and delete on the efficiency screens in demo mode.
 * The list activity is reopened after each form to see the demo's new answer. openList destroys
 * any list activity still shown before building a new one, so at most one stays alive, and it
 * waits until the list view is visible. saveForm types a label, saves and waits for the form to
 * finish. Counts are compared with the seeded number read at the start, so the test does not
 * depend on how many periods the demo seeds.
 */
package com.fenvozo.smartlink.ui.efficiency;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.SpiceServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import app.data.AppPreferences;
import demo.DemoApiProvider;

/** Reference periods of a group, in demo mode: created, listed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class EfficiencyScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The group id "kitchen" selects the demo's seeded periods, and the group is passed under the
     * "group" extra.
     */
    private final Group group = new Group("kitchen");

    /**
     * Holds the shown list activity so the next openList, or the end of the test, can tear it
     * down.
     */
    private ActivityController<EfficiencyActivity> shown;

    /** Opens the list again, as it is after coming back to it. */
    private EfficiencyListFragment openList() throws Exception {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(EfficiencyActivity.class,
                new Intent(app, EfficiencyActivity.class).putExtra("group", group)).setup();
        EfficiencyActivity activity = shown.get();
        EfficiencyListFragment list = (EfficiencyListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The list becomes visible only after its periods have loaded.
        waitFor(() -> list.getView().findViewById(R.id.efficiency_list).getVisibility() == android.view.View.VISIBLE);
        return list;
    }

    /**
     * The labels come in adapter order, so indexOf gives the adapter position of a row.
     */
    private static List<String> labels(EfficiencyListFragment list) {
        List<String> labels = new ArrayList<>();
        for (ReferencePeriod period : list.adapter.periods) {
            labels.add(period.getLabel());
        }
        return labels;
    }

    private static void saveForm(ActivityController<? extends Activity> controller, String label) throws Exception {
        Activity form = controller.get();
        ((EditText) form.findViewById(R.id.efficiency_form_label)).setText(label);
        form.findViewById(R.id.efficiency_form_save).performClick();
        // The form finishes itself after the save click; the controller is destroyed only after
        // that.
        waitFor(form::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void periodCreatedIsListedEditedAndDeleted() throws Exception {
        DemoApiProvider.instance = new DemoApiProvider(app); // the demo backend of this test's app, from its seeds
        AppPreferences.setDemoMode(app, true);
        SpiceServices.bind(app);

        EfficiencyListFragment list = openList();
        // The seeded count is read before creating, so every later count is relative to it.
        int seeded = list.adapter.periods.size();
        list.getActivity().findViewById(R.id.new_efficiency_period_action).performClick();
        // The add action starts the create form, and that same intent is used to build it.
        Intent create = shadowOf(list.getActivity()).getNextStartedActivity();
        saveForm(Robolectric.buildActivity(EfficiencyCreateActivity.class, create).setup(), "Winter");

        list = openList();
        assertEquals(seeded + 1, list.adapter.periods.size());
        assertTrue(labels(list).contains("Winter"));

        RecyclerView rows = list.getView().findViewById(R.id.efficiency_list);
        int row = labels(list).indexOf("Winter");
        // Measuring and laying out the RecyclerView lets it bind its row holders. The 4000 px
        // height leaves room for the rows, so the holder for the row is found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // Clicking the item zone starts the edit form for that period.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.efficiency_item_zone).performClick();
        Intent edit = shadowOf(list.getActivity()).getNextStartedActivity();
        saveForm(Robolectric.buildActivity(EfficiencyEditActivity.class, edit).setup(), "Winter 2");

        list = openList();
        // The edit renames the period without adding one, so the count stays at seeded + 1.
        assertEquals(seeded + 1, list.adapter.periods.size());
        row = labels(list).indexOf("Winter 2");
        // The view is taken again from the reopened list, because the old one belongs to the
        // destroyed activity.
        rows = list.getView().findViewById(R.id.efficiency_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.efficiency_menu_item).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, as a tap on that item
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.efficiency_delete));
        // The lambda needs an effectively final variable, and list is reassigned above.
        EfficiencyListFragment last = list;
        // The wait ends when the deletion has brought the list back to the seeded count.
        waitFor(() -> last.adapter.periods.size() == seeded);
        assertTrue(!labels(list).contains("Winter 2"));
        // The last list activity is torn down before the test ends.
        shown.pause().stop().destroy();
    }
}
