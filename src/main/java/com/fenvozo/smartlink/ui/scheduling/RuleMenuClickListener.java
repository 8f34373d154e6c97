/*
 * Opens a popup menu on a rule row offering to duplicate or delete that rule, editing the
 * fragment's scheduling rule list directly and then refreshing the adapter. The menu is built and
 * wired on every click but only shown when the fragment's static editable flag is set.
 */
package com.fenvozo.smartlink.ui.scheduling;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;

import util.ClassCasts;

/**
 * Open a "kebab" popup menu button with some actions when a user clicks on it.
 * It handles the copying of a rule and deleting a rule.
 */
public class RuleMenuClickListener
        implements View.OnClickListener {
    public final SchedulingFragment.RulesAdapter adapter;
    public final SchedulingRule rule;
    public final int position;

    public RuleMenuClickListener(SchedulingFragment.RulesAdapter adapter, SchedulingRule rule, int position) {
        this.adapter = adapter;
        this.rule = rule;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(adapter.fragment.getActivity(), view);
        ClassCasts.inflateMenu(adapter.fragment.getActivity(), popup.getMenuInflater(), R.menu.scheduling_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.scheduling_copy:
                        adapter.fragment.scheduling.getSchedulingRules().add(rule.copy());
                        break;
                    case R.id.scheduling_delete:
                        // Removes by the row position captured when the adapter bound this row,
                        // not by the rule object.
                        adapter.fragment.scheduling.getSchedulingRules().remove(position);
                        break;
                }
                // Runs after either action so the list shows the added or removed row.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        // The menu listener is attached above either way, so this flag alone decides whether the
        // user sees the menu.
        if (SchedulingFragment.editable) {
            popup.show();
        }
    }
}
