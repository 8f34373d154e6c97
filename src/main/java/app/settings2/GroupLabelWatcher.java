/*
 * Keeps a group's label in step with the text typed into its row, and disables the field for users
 * who may not edit groups.
 */
package app.settings2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import app.data.AppPreferences;

public class GroupLabelWatcher implements TextWatcher
{
    public final GroupsSettingsFragment.GroupsAdapter.GroupViewHolder holder;
    public final ViewGroup parentView;

    public GroupLabelWatcher(GroupsSettingsFragment.GroupsAdapter groupsAdapter, GroupsSettingsFragment.GroupsAdapter.GroupViewHolder holder, ViewGroup parent)
    {
        this.holder = holder;
        this.parentView = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs on the first change attempt, so a non-editable user's field is disabled as soon as
        // typing starts.
        if (!AppPreferences.isUserEditable(this.parentView.getContext())) {
            holder.labelView.setEnabled(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fires when onBindViewHolder sets the text, writing the label into whichever group
        // the holder holds at that moment.
        holder.group.setLabel(s.toString());

    }

}
