/*
 * Handles a tap on an icon in the picker: it records the choice, sets the group's icon, refreshes
 * the groups list that opened the picker, and closes the dialog.
 */
package app.settings2;

import android.view.View;

public class IconItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view)
    {
        adapter.selectedIcon = adapter.icons.get(holder.getPosition());
        adapter.notifyDataSetChanged();

        // The icon is stored on the group as its picto id text.
        adapter.fragment.group.setIcon(adapter.selectedIcon.getPictoIdText());

        // Expects the target fragment set by GroupIconClickListener; any other target would fail
        // this cast.
        GroupsSettingsFragment owner = (GroupsSettingsFragment) adapter.fragment.getTargetFragment();
        // Rebinds the owner's list and redraws it so the row shows the new icon.
        owner.groupsAdapter.groups = owner.groups;
        owner.groupsAdapter.notifyDataSetChanged();

        adapter.fragment.dismiss();
    }

    public final GroupImagePickerFragment.IconAdapter.IconViewHolder holder;
    public final GroupImagePickerFragment.IconAdapter adapter;

    public IconItemClickListener(GroupImagePickerFragment.IconAdapter adapter, GroupImagePickerFragment.IconAdapter.IconViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }
}
