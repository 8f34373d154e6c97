package com.fenvozo.smartlink.ui.consumption;

import android.os.Bundle;

import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;

import app.data.AppPreferences;
import period.PeriodSelector;

/**
 * The consumption period of a group (argument ARGS_GROUP) and its comparison period; saving
 * stores both for the group, read again by the consumption screen.
 */
public class ConsumptionPeriodFragment extends PeriodSelectionFragment {

    @Override
    public Bundle getPeriodArguments() {
        // The group argument is required; without it this fails at getGroupId below.
        Group group = (Group) getArguments().get(ARGS_GROUP);
        Bundle args = new Bundle();
        args.putSerializable(ARGS_GROUP, group);
        // With a stored comparison the pages restore it too
        boolean comparison = AppPreferences.getComparisonPeriod(getActivity(), group.getGroupId())
                .getSelectionType() != SelectionType.NONE;
        // COMPARISON makes the pages read the stored comparison period too. CONSUMPTION leaves
        // their comparison switch off.
        args.putSerializable(ARGS_CONSUMPTION_MODE, comparison ? ConsumptionMode.COMPARISON : ConsumptionMode.CONSUMPTION);
        return args;
    }

    @Override
    public boolean canSave() {
        // Only the page on screen is saved, for both the main and the comparison period.
        PeriodSelector page = (PeriodSelector) adapter.currentFragment;
        String groupId = ((Group) getArguments().get(ARGS_GROUP)).getGroupId();
        // false stores the consumption period and true the comparison one. With the switch off, a
        // FamilyPeriodFragment page gives NONE and a null date.
        AppPreferences.setPeriodSelection(groupId, false, page.getSelectionType(), page.getCustomDate());
        AppPreferences.setPeriodSelection(groupId, true, page.getComparisonSelectionType(), page.getCustomComparisonDate());
        return true;
    }
}
