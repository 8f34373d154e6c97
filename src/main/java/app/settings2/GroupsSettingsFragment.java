/*
 * Lists the user's groups so each label can be renamed and each icon changed, then saves the whole
 * set on save. Groups are loaded from the server on the first start, or restored from saved
 * instance state under "groupsList", and shared with GroupsAdapter. Label edits flow through
 * GroupLabelWatcher and icon picks through GroupIconClickListener and GroupImagePickerFragment,
 * all of which modify these Group objects. canSave sends a copy of the groups to the server and
 * finishes the activity on success; a user who may not edit groups just leaves.
 */
package app.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiCallback;
import app.data.AppPreferences;
import app.ui.BaseFragment;
import app.ui.ProgressDialogHelper;
import app.ui.SmartlinkDialogFragment;
import views.InflateUtils;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;

import java.util.Collections;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class GroupsSettingsFragment extends BaseFragment implements SmartlinkDialogFragment {
    public View progressView;
    public GroupsAdapter groupsAdapter;

    public GroupApi.GetGroupsRequest groupsRequest;

    /**
     * Null until loaded or restored; while null, onStart fetches and canSave does nothing.
     */
    public Groups groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_groups_fragment, container, false);

        groupsRequest = new GroupApi.GetGroupsRequest();

        progressView = v.findViewById(R.id.settings_group_list_progressbar);

        // A restored list holds the user's unsaved edits, and onStart then shows it instead of
        // fetching again.
        if ((savedInstanceState != null) && (savedInstanceState.getSerializable("groupsList") != null)) {
            groups = (Groups) savedInstanceState.getSerializable("groupsList");
        }

        RecyclerView recyclerView = v.findViewById(R.id.settings_group_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        groupsAdapter = new GroupsAdapter();
        recyclerView.setAdapter(groupsAdapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        getTracker().trackScreen(R.string.screen_settings_groups);

        // Fetches only when nothing was restored, so a rotation keeps the edits already made.
        if (groups == null) {
            getSpiceManager().execute(new CachedSpiceRequest<>(groupsRequest, null, 0L), new ApiCallback<Groups>(getActivity()) {
                @Override
                public void onSuccess(Groups groups) {
                    GroupsSettingsFragment.this.groups = groups;
                    groupsAdapter.groups = groups;
                    groupsAdapter.notifyDataSetChanged();
                    progressView.setVisibility(View.GONE);
                }
            });
        } else {
            groupsAdapter.groups = groups;
            groupsAdapter.notifyDataSetChanged();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean canSave() {
        if (this.groups != null) {
            // Users who may not edit groups leave without any request being sent.
            if (!AppPreferences.isUserEditable(getActivity())) {
                getActivity().finish();
            } else {
                final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(getActivity());

                // Sends copyGroups() rather than the live list that the adapter and watchers keep
                // changing.
                getSpiceManager().execute(new CachedSpiceRequest<>(new GroupApi.SaveGroupsRequest(this.groups.copyGroups()), null, 0L), new ApiCallback<Groups>(getActivity()) {
                    @Override
                    public void onFailure(SpiceException spiceException) {
                        progressDialog.dismiss();
                        Toast.makeText(GroupsSettingsFragment.this.getActivity(), R.string.settings_groups_save_failure, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Groups spicedSavedGroups) {
                        progressDialog.dismiss();

                        GroupsSettingsFragment.this.getActivity().finish();
                    }
                });
            }
        }

        // Returns false on every path; leaving the screen happens through finish in the branches
        // above.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited list so onCreateView can restore it.
        outState.putSerializable("groupsList", groups);
    }

    // -------------------------------------------------------------------------------------

    public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {
        /**
         * Starts empty so getItemCount is 0 until the groups are bound in onStart.
         */
        public Groups groups = new Groups(Collections.<Group> emptyList());

        // owning fragment, reached by the separate listener classes
        public final GroupsSettingsFragment fragment = GroupsSettingsFragment.this;

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            /**
             * Static copy of the icon without the arrow, shown instead of iconView when the icon
             * cannot be changed.
             */
            public ImageView arrowlessIconView;
            public EditText labelView;
            public Group group;

            public GroupViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public GroupViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View itemView = InflateUtils.inflate(parent,
                            R.layout.settings_groups_list_item, parent, false);

            GroupViewHolder holder = new GroupViewHolder(itemView);
            holder.iconView = itemView.findViewById(R.id.settings_group_icon);
            holder.arrowlessIconView = itemView.findViewById(R.id.settings_group_icon_without_arrow);

            holder.labelView = itemView.findViewById(R.id.settings_group_label);
            // One watcher per holder; it writes into holder.group, so it follows whichever group
            // the holder is bound to.
            holder.labelView.addTextChangedListener(new GroupLabelWatcher(this, holder, parent));

            // For non-editable users the icons get no click listener and are disabled, so the
            // picker can never open.
            if (!AppPreferences.isUserEditable(parent.getContext())) {
                holder.iconView.setEnabled(false);
                holder.arrowlessIconView.setEnabled(false);

                holder.iconView.setVisibility(View.INVISIBLE);
                holder.arrowlessIconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setOnClickListener(new GroupIconClickListener(this, holder));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position)
        {
            Group group = this.groups.getGroup(position);

            // Must be set before setText below, because setText fires GroupLabelWatcher, which
            // would otherwise write this label into the previously bound group.
            holder.group = group;

            int iconResource = group.getIconResource(holder.itemView.getContext());
            holder.iconView.setImageResource(iconResource);
            holder.arrowlessIconView.setImageResource(iconResource);

            holder.labelView.setText(group.getLabelText());

            // The arrow icon is shown only when the user may edit and the group has no active
            // ungrouped channel; otherwise the arrowless copy is shown in its place.
            if (!AppPreferences.isUserEditable(holder.itemView.getContext()) || group.hasActiveUngroupedChannel()) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.arrowlessIconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.arrowlessIconView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount()
        {
            return groups.getGroupCount();
        }
    }
}
