/*
 * Shows a multi-choice dialog of groups and reports the chosen subset to the host activity. The
 * group list and current filters arrive as serializable "groups" and "filters" arguments, and an
 * empty filter list means every group, so all boxes then start checked. Checking or unchecking
 * edits a working copy, and the positive button sends that copy, or an empty list when every group
 * is checked, through the listener set in onAttach.
 */
package com.fenvozo.smartlink.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;


import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import fragment.BaseDialogFragment;
import app.ui.TitledDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class FilterEventDialogFragment extends BaseDialogFragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; the positive button calls it.
     */
    public FilterEventListener listener;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Group> groups = (List<Group>) getArguments().getSerializable(
                "groups");
        final List<Group> filters = (List<Group>) getArguments().getSerializable(
                "filters");

        // No filter means every group is selected
        List<Group> filtersList = filters.isEmpty() ? groups : filters;
        // A copy, so toggling boxes never alters the list read from the arguments.
        final List<Group> selected =
                new ArrayList<>(filtersList);

        TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(),
                null, null);
        builder.setTitleResource(R.string.timeline_filters);

        String[] labels = new String[groups.size()];
        for (int i = 0, len = groups.size(); i < len; i++) {
            Group group = groups.get(i);
            labels[i] = group.getLabelText();
        }

        boolean[] selection = new boolean[groups.size()];
        for (int i = 0, len = groups.size(); i < len; i++) {
            String id = groups.get(i).getGroupId();
            boolean found = false;
            // Matches by group id rather than object identity; e.g. groups A, B, C with filters
            // [B] gives selection {false, true, false}.
            for (Group filter : filtersList) {
                if (filter.getGroupId().equals(id)) {
                    found = true;
                    break;
                }
            }
            selection[i] = found;
        }

        DialogInterface.OnMultiChoiceClickListener choiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Group group = groups.get(which);
                if (isChecked) {
                    selected.add(group);
                } else {
                    selected.remove(group);
                }
            }
        };
        // the list takes the place of the builder's message view
        builder.setView(null);
        builder.setMultiChoiceItems(labels, selection, choiceListener);
        builder.setPositiveButton(R.string.timeline_filter_action,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // All groups checked collapses to the empty list, the same "no filter"
                        // form this dialog reads on open; e.g. three groups all checked sends []
                        // rather than [A, B, C].
                        if (selected.size() == groups.size()) {
                            listener.onFiltersChanged(new ArrayList<Group>());
                        } else {
                            listener.onFiltersChanged(selected);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the filters stay as they were.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment attaches instead of at the first button press.
        if (!(activity instanceof FilterEventListener)) {
            throw new ClassCastException(activity.toString() +
                    " must implement FilterEventDialogFragmentListener");
        }
        this.listener = (FilterEventListener) activity;
    }

    @Override public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    /**
     * An empty list means no filter, that is, every group.
     */
    public interface FilterEventListener {
        void onFiltersChanged(List<Group> selectedGroups);
    }
}
