/*
 * Opens the icon picker for the group shown in a row of the groups list, passing the group as a
 * Serializable argument and pointing the picker back at the groups fragment.
 */
package app.settings2;

import android.os.Bundle;
import android.view.View;

import com.fenvozo.smartlink.model.group.Group;

public class GroupIconClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view)
    {
        // Reads the holder's group at click time, so a recycled row opens the picker for the group
        // it currently shows.
        Group group = holder.group;
        GroupImagePickerFragment imagePickerFragment = new GroupImagePickerFragment();
        Bundle data = new Bundle();
        data.putSerializable("group", group);
        imagePickerFragment.setArguments(data);
        // The target fragment is what IconItemClickListener casts back to GroupsSettingsFragment
        // to refresh the list.
        imagePickerFragment.setTargetFragment(adapter.fragment, -1);
        imagePickerFragment.show(adapter.fragment.getParentFragmentManager(), "GroupsSettingsImagePickerFragment");
    }

    public final GroupsSettingsFragment.GroupsAdapter.GroupViewHolder holder;
    public final GroupsSettingsFragment.GroupsAdapter adapter;

    public GroupIconClickListener(GroupsSettingsFragment.GroupsAdapter adapter, GroupsSettingsFragment.GroupsAdapter.GroupViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }
}
